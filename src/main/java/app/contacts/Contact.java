package app.contacts;

import java.util.ArrayList;

/**
 * A contact as ContactLoader reads it from the contacts provider: whether it was found, its name
 * and its phone rows (label, number and data mimetype each).
 */
public class Contact {

    public enum Status { LOADED, NOT_FOUND, ERROR }

    public Status status;
    public long id = -1;
    public String displayName;
    public ArrayList<String[]> phones = new ArrayList<>();
}
