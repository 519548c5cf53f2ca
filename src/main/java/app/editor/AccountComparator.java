/*
 * Orders account records for a list: writable account types first, then external types, then by
 * account type and data set strings, then by account name and finally by id. Each record's type is
 * looked up from its account_type and data_set values through the shared AccountIconLoader. That
 * is why the comparator needs a Context, and it repeats the lookup for every pair that is not
 * equal.
 */
package app.editor;

import android.content.Context;

import java.util.Comparator;

import account.AccountType;
import account.ExternalAccountType;
import model.AccountIconLoader;
import model.AccountRecord;

public class AccountComparator implements Comparator<AccountRecord>
{
    public Context context;

    public AccountComparator(Context context)
    {
        this.context = context;
    }

    @Override
    public int compare(AccountRecord lhs, AccountRecord rhs)
    {
        // Equal records return 0 at once, which also skips the account type lookups below.
        if (lhs.equals(rhs))
        {
            return 0;
        }

        AccountIconLoader ail = AccountIconLoader.getInstance(context);
        AccountType left = ail.getAccountType(lhs.values.getString("account_type"),lhs.values.getString("data_set"));
        AccountType right  = ail.getAccountType(rhs.values.getString("account_type"),rhs.values.getString("data_set"));

        // A read-only type sorts after a writable one, whatever the later keys say.
        if (!left.isWritable() && right.isWritable())
        {
            return 1;
        }

        if (left.isWritable() && !right.isWritable())
        {
            return -1;
        }

        boolean leftExternal = left instanceof ExternalAccountType;
        boolean rightExternal = right instanceof ExternalAccountType;

        // When writability is tied, an ExternalAccountType sorts before any other type.
        if (leftExternal && !rightExternal)
        {
            return -1;
        }

        if (!leftExternal && rightExternal)
        {
            return 1;
        }

        else
        {
            // When both types are external, the type and data set checks are skipped, so two
            // external accounts are ordered by name and id alone.
            boolean bothExternal = leftExternal && rightExternal;
            if (!bothExternal)
            {
                // A non-null type string sorts before a null one, and two non-null strings compare
                // lexically. An equal pair falls through to the data set, which follows the same
                // rules.
                if (left.accountType != null && right.accountType == null)
                {
                    return -1;
                }

                if (left.accountType == null && right.accountType != null)
                {
                    return 1;
                }

                if (left.accountType != null && right.accountType != null)
                {
                    int accountTypeDiff = left.accountType.compareTo(right.accountType);
                    if (accountTypeDiff != 0)
                    {
                        return accountTypeDiff;
                    }
                }


                if (left.dataSet != null && right.dataSet == null)
                {
                    return -1;
                }

                if (left.dataSet == null && right.dataSet != null)
                {
                    return 1;
                }

                if (left.dataSet != null && right.dataSet != null)
                {
                    int dataSetDiff = left.dataSet.compareTo(right.dataSet);
                    if (dataSetDiff != 0)
                    {
                        return dataSetDiff;
                    }
                }
            }
        }

        // A null name counts as "", so an unnamed account sorts before a named one: "" against
        // "Work" gives a negative result.
        String leftName = lhs.getAccountName();
        if (leftName == null)
        {
            leftName = "";
        }

        String rightName = rhs.getAccountName();
        if (rightName == null)
        {
            rightName = "";
        }


        int nameDiff = leftName.compareTo(rightName);
        if (nameDiff != 0)
        {
            return nameDiff;
        }
        else
        {
            // Ids break any remaining tie, with a null id before any real id. Ids 5 and 12 give
            // Long.compare(5, 12) = -1, and two null ids compare as equal.
            Long leftId = lhs.getId();
            Long rightId = rhs.getId();
            if (leftId == null && rightId == null)
            {
                return 0;
            }
            else if (leftId == null)
            {
                return -1;
            }
            else if (rightId == null)
            {
                return 1;
            }
            else
            {
                return Long.compare(leftId,rightId);
            }
        }
    }



}
