/*
 * Holds one untyped object for the whole process; the holder is created lazily on the first
 * getInstance call, callers cast what getModel returns, and clear empties it.
 */
package com.talriren.model;

public class ModelSingle {
    private static ModelSingle instance=null;
    private Object model;

    public static synchronized ModelSingle getInstance() {
        if (instance==null){
            instance=new ModelSingle();
        }
        return instance;
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public void clear() {
        model = null;
    }

}
