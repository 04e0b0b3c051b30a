// Stand-in for xUtils 2's RequestParams (com.lidroid.xutils, not served by Maven Central): headers
// and a form body, sent as multipart/form-data when a File is among the body parameters.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    final List<String[]> headers = new ArrayList<>();
    // Body parameters in the order added; each value is a String or a File.
    final List<String> bodyNames = new ArrayList<>();
    final List<Object> bodyValues = new ArrayList<>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyNames.add(name);
        bodyValues.add(value);
    }

    public void addBodyParameter(String name, File file) {
        bodyNames.add(name);
        bodyValues.add(file);
    }
}
