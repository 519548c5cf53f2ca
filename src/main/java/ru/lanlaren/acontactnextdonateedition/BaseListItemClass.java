/*
 * Mutable record for one list entry. It holds contact identity, display and key strings, group
 * indices, phone number data, call-log details and account fields. Every field is public, and the
 * class has no methods beyond its constructor.
 */
package ru.lanlaren.acontactnextdonateedition;

public class BaseListItemClass {
    public long ContactID;
    public String ItemID;
    public String PhotoID;
    public String Name;
    public String KeysName;
    public boolean bSkip;
    public int iGroupStart;
    public int iGroupEnd;
    public int iGroupItem;
    public int numRepeatsGroup;
    public int iTimesContacted = 0;
    public char ABCGroup = 'C';
    public String PhoneNumber;
    /**
     * These three aggregate strings start as a single "|" rather than empty.
     */
    public String AllPhoneNumbersKeys = "|";
    public String AllPhoneNumbersTypes = "|";
    public String AllPhoneNumbersLabels = "|";
    public String PhoneType = "0";
    public String PhoneLabel = "";
    public String OrgAndTitle;
    public String KeysOrgAndTitle;
    public String KeysPhoneNumber;
    public String CallDate;
    public String CallDuration;
    public int iCallType;
    public long CalllogDateAligned;
    public String CallType;
    public int iSIMID = 0;
    public String account_name = "";
    public String account_type = "";

    /**
     * The two phone-number strings start empty instead of null, while the other String fields that
     * have no initializer start null.
     */
    public BaseListItemClass(){
        PhoneNumber = "";
        KeysPhoneNumber = "";

    }
}
