/*
 * Plain holder for one contact event: a new-item flag, event id and type, start date kept as text,
 * label, and the owning contact's id and display name, all set once by the constructor.
 */
package ru.lanlaren.acontactnext.dataitems;

public class ClassContactEvent {
    public boolean eventNew;
    public long eventID;
    public int eventType;
    public String eventStartDate;
    public String eventLabel;
    public long eventContactID;
    public String eventContactName;

    public ClassContactEvent(boolean _eventNew, long _eventID, int _eventType, String _eventStartDate, String _eventLabel,
                                 long _eventContactID, String _eventContactName) {
        eventNew = _eventNew; eventID = _eventID; eventType = _eventType; eventStartDate = _eventStartDate;
        eventLabel = _eventLabel; eventContactID = _eventContactID; eventContactName = _eventContactName;
    }
}
