/*
 * Holds a contact's id, name, number and label; an id of -1 means unset.
 */
package app.settings;

public class ContactInfo {
    public long id;
    public String name;
    public String number;
    public String label;

    public ContactInfo() {
        this.id = -1L;
        this.name = "";
        this.number = "";
    }
}
