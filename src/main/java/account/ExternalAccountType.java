package account;

/** An account type that another app (not the system's contacts) provides. */
public class ExternalAccountType extends AccountType {

    public ExternalAccountType(String accountType, String dataSet, String packageName) {
        super(accountType, dataSet);
        this.packageName = packageName;
    }
}
