package app.key;

import android.text.TextUtils;

/**
 * A Key using text to describe it
 */
public final class StringPair
{
    public final String first;
    public final String second;

    public StringPair(String first, String second)
    {
        super();
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof StringPair))
        {
            return false;
        }
        StringPair other = (StringPair) obj;
        return TextUtils.equals(first, other.first) &&
            TextUtils.equals(second, other.second);
    }

    @Override
    public int hashCode()
    {
        return
                (first  == null ? 0 : first.hashCode())
              ^ (second == null ? 0 : second.hashCode());
    }
}
