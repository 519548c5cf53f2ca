package ru.lanlaren.acontactnext.webservices.model;

import android.text.TextUtils;

// Title and comment made from a number's reviews
public class Annotation {
    public String title;
    public String comment;

    public Annotation(String title, String comment) {
        this.title = title;
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(comment);
    }
}
