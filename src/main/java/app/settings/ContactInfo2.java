package app.settings;

public class ContactInfo2 {

    public String displayName = "";
    public String phoneNumber = "";
    public String emailAddress = "";
    public long contactId = -1;
    public String photoUri = "";
    public String organization = "";
    public String note = "";
}
