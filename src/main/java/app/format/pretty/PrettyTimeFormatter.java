package app.format.pretty;

import org.ocpsoft.prettytime.LocaleAware;
import org.ocpsoft.prettytime.TimeFormat;
import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.DurationImpl;
import org.ocpsoft.prettytime.impl.ResourcesTimeFormat;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;
import org.ocpsoft.prettytime.units.Century;
import org.ocpsoft.prettytime.units.Day;
import org.ocpsoft.prettytime.units.Decade;
import org.ocpsoft.prettytime.units.Hour;
import org.ocpsoft.prettytime.units.JustNow;
import org.ocpsoft.prettytime.units.Millennium;
import org.ocpsoft.prettytime.units.Millisecond;
import org.ocpsoft.prettytime.units.Minute;
import org.ocpsoft.prettytime.units.Month;
import org.ocpsoft.prettytime.units.Second;
import org.ocpsoft.prettytime.units.Week;
import org.ocpsoft.prettytime.units.Year;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PrettyTimeFormatter {
    /**
     * Locale of this instance.
     */
    public volatile Locale locale = Locale.getDefault();

    /**
     * Formats based on time units.
     */
    public volatile Map<TimeUnit, TimeFormat> formats = new LinkedHashMap<TimeUnit, TimeFormat>();

    /**
     * List of registered TimeUnits.
     */
    public volatile List<TimeUnit> timeUnits;

    /**
     * Reference date ("now" by default).
     */
    public volatile Date reference;


    /**
     * Instantiate a new instance as "now".
     */
    public PrettyTimeFormatter(){
        registerLibrary(new JustNow());
        registerLibrary(new Millisecond());
        registerLibrary(new Second());
        registerLibrary(new Minute());
        registerLibrary(new Hour());
        registerLibrary(new Day());
        registerLibrary(new Week());
        registerLibrary(new Month());
        registerLibrary(new Year());
        registerLibrary(new Decade());
        registerLibrary(new Century());
        registerLibrary(new Millennium());
    }



    /**
     * Register a specific {@link TimeUnit} with this instance.
     */
    public final void registerLibrary(final ResourcesTimeUnit library){
        ResourcesTimeFormat format = new ResourcesTimeFormat(library);
        timeUnits = null;
        formats.put(library, format);

        if (library instanceof LocaleAware){
            ((LocaleAware<?>) library).setLocale(locale);
        }

        format.setLocale(locale);
    }


    /**
     * Format the given {@link Date} in relation to the reference date.
     */
    public String format(Date t){
        Date ref = reference;

        if (ref == null){
            ref = new Date();
        }

        long then = t.getTime();
        long now = ref.getTime();
        final long dif = then - now;
        final long timeDelta = Math.abs(dif);

        if (timeUnits == null){
            final ArrayList<TimeUnit> units = new ArrayList<TimeUnit>(formats.keySet());
            // Smallest unit first.
            Collections.sort(units, (a, b) -> Long.compare(a.getMillisPerUnit(), b.getMillisPerUnit()));
            timeUnits = Collections.unmodifiableList(units);
        }

        final List<TimeUnit> pertinentUnits = timeUnits;


        DurationImpl duration = new DurationImpl();

        for (int i = 0; i < pertinentUnits.size(); )
        {
            final TimeUnit unit = pertinentUnits.get(i);
            final long unitMillis = Math.abs(unit.getMillisPerUnit());
            long unitEstMillis = Math.abs(unit.getMaxQuantity());
            final boolean last = i == pertinentUnits.size() - 1;

            // A zero quantity is derived from the next unit, unless this is the last unit.
            if ((0 == unitEstMillis) && !last){
                unitEstMillis = pertinentUnits.get(i + 1).getMillisPerUnit() / unit.getMillisPerUnit();
            }

            // Check the current time unit to see if it serves as the aptly
            // unit for the absolute millis.
            if ((unitMillis * unitEstMillis > timeDelta) || last){
                duration.setUnit(unit);

                if (unitMillis > timeDelta){
                    // Less than one full unit: count one unit in the direction of the difference.
                    duration.setQuantity(0L > dif ? -1 : 1);
                    duration.setDelta(0L);
                }
                else
                {

                    // Set the quantity of the Duration.
                    duration.setQuantity(dif / unitMillis);

                    // Set the remaining millisecond count.
                    duration.setDelta(dif - (duration.getQuantity() * unitMillis));
                }

                break;
            }

            i++;
        }

        TimeUnit unit = duration.getUnit();
        TimeFormat format = (unit != null && formats.get(unit) != null ? formats.get(unit) : null);

        return format.decorate(duration, format.format(duration));
    }


    @Override
    public String toString(){
        return text.TextBuilder.of("PrettyTime [reference=")
                .append(reference).append(", locale=").append(locale).append("]").toString();
    }
}
