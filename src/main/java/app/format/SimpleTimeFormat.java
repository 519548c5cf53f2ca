package app.format;

import app.callfilter.web.StringAppender4;

import app.format.pretty.UnitFormat;

import duration.Logger2;

import text.TextBuilder;

public class SimpleTimeFormat implements UnitFormat
{
    public String nowText          = "";
    public String fallbackText     = "";
    public String pastText         = "";
    public String pastCompactText  = "";
    public String futureText       = "";
    public String futureCompactText= "";

    public String pattern          = "";
    public String futurePrefix     = "";
    public String futureSuffix     = "";
    public String pastPrefix       = "";
    public String pastSuffix       = "";

    public int    roundingTolerance= 50;

    @Override
    public String resolvePattern(Logger2 T)
    {
        String        unit   = pickText(T, true);
        String        sign   = T.quantity < 0 ? "-" : "";
        long          amount = getAmount(T, true);
        return getPattern(amount)
                .replaceAll("%s", sign)
                .replaceAll("%n", String.valueOf(amount))
                .replaceAll("%u", unit);
    }

    public String pickText(Logger2 T, boolean rounded)
    {
        String resolved = nowText;
        if (T.isInFuture() && pastText != null &&
                pastText.length() > 0)
            resolved = pastText;
        else if (T.isInPast() && futureText != null && futureText.length() > 0)
            resolved = futureText;
        // Any amount other than one uses the second set of texts
        if (Math.abs(getAmount(T, rounded)) == 0
                || Math.abs(getAmount(T, rounded)) > 1)
        {
            if (T.isInFuture() && pastCompactText != null &&
                    pastText.length() > 0)
                resolved = pastCompactText;
            else if (T.isInPast() && futureCompactText != null &&
                    futureText.length() > 0)
                resolved = futureCompactText;
            else resolved = fallbackText;
        }
        return resolved;
    }

    public long getAmount(Logger2 T, boolean rounded)
    {
        return Math.abs(rounded ? T.getRoundedQuantity(roundingTolerance) : T.quantity);
    }

    @Override
    public String formatWith(Logger2 T, String pattern)
    {
        StringBuilder out = new StringBuilder();

        final String spaced = pattern;

        String fix;
        if (T.isInPast())
        {
            fix = pastSuffix;
            StringAppender4.appendFour(out, pastPrefix, " ", spaced, " ");
        }
        else
        {
            fix = futureSuffix;
            StringAppender4.appendFour(out, futurePrefix, " ", spaced, " ");
        }
        out.append(fix);

        return out.toString().replaceAll("\\s+", " ").trim();
    }

    public String getPattern(long amount)
    {
        return pattern;
    }

    public SimpleTimeFormat setFuturePrefix(String input)
    {
        futurePrefix = input.trim(); return this;
    }

    public SimpleTimeFormat setFutureSuffix(String input)
    {
        futureSuffix = input.trim(); return this;
    }

    public SimpleTimeFormat setPastPrefix(String input)
    {
        pastPrefix = input.trim(); return this;
    }

    public SimpleTimeFormat setPastSuffix(String input)
    {
        pastSuffix = input.trim(); return this;
    }

    @Override
    public String toString()
    {
        return TextBuilder.create("SimpleTimeFormat [pattern=")
            .append(pattern)
            .append(", futurePrefix=")
            .append(futurePrefix)
            .append(", futureSuffix=")
            .append(futureSuffix)
            .append(", pastPrefix=")
            .append(pastPrefix)
            .append(", pastSuffix=")
            .append(pastSuffix)
            .append(", roundingTolerance=")
            .append(roundingTolerance).append("]").toString();
    }

}
