/*
 * Plain holder of contact fields; strings start as empty strings and the two ids as -1 rather than
 * null.
 */
package app.settings;

public class ContactInfo2 {

    public String displayName = "";
    public String phoneNumber = "";
    public String emailAddress = "";
    public long contactId = -1;
    public String photoUri = "";
    public String organization = "";
    public String note = "";
    public String nickname = "";
    public String orgTitle = "";
    public long photoId = -1;
    public String lookupKey = "";
    public String namePhotoVideo = "";
}
