package app.key;

import android.text.TextUtils;

import r4.d_2;

import x6.u_2;

/**
 * A key made of a tag, a label and options
 */
public final class ResourceKey
{
    public ResourceKey(String tag, String label, u_2 options)
    {
        this.tag = tag;
        this.label = label;
        this.options = options;
    }

    public final String tag;
    public final String label;
    public final u_2 options;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof ResourceKey))
        {
            return false;
        }
        ResourceKey other = (ResourceKey) obj;

        if (!TextUtils.equals(tag, other.tag))
        {
            return false;
        }
        if (!TextUtils.equals(label, other.label))
        {
            return false;
        }
        if (!d_2.a(options, other.options))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((options == null) ? 0 : options.hashCode());
        result = prime * result + ((label == null)   ? 0 : label.hashCode());
        result = prime * result + ((tag == null)     ? 0 : tag.hashCode());
        return result;
    }
}
