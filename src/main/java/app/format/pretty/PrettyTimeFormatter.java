package app.format.pretty;

import d6.e_2;
import d6.f_2;
import d6.g_2;
import d6.h_2;
import d6.i_2;
import d6.j_2;
import d6.k_2;
import d6.l_2;
import d6.m_2;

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
    public volatile Map<TimeUnit2, UnitFormat> formats = new LinkedHashMap<TimeUnit2, UnitFormat>();

    /**
     * List of registered TimeUnits.
     */
    public volatile List<TimeUnit2> timeUnits;

    /**
     * Reference date ("now" by default).
     */
    public volatile Date reference;


    /**
     * Instantiate a new instance as "now".
     */
    public PrettyTimeFormatter(){
        registerLibrary(new e_2());
        registerLibrary(new g_2());
        registerLibrary(new j_2());
        registerLibrary(new h_2());
        registerLibrary(new d6.d_2());
        registerLibrary(new d6.b_2());
        registerLibrary(new l_2());
        registerLibrary(new i_2());
        registerLibrary(new m_2());
        registerLibrary(new d6.c_2());
        registerLibrary(new d6.a_2());
        registerLibrary(new f_2());
    }



    /**
     * Register a specific {@link c6.c_2} with this instance.
     */
    public final void registerLibrary(final c6.c_2 library){
        c6.b_2 format = new c6.b_2(library);
        timeUnits = null;
        formats.put(library, format);

        if (library instanceof LocaleAware){
            ((LocaleAware<?>) library).localize(locale);
        }

        format.b(locale);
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
            final ArrayList<TimeUnit2> units = new ArrayList<TimeUnit2>(formats.keySet());
            Collections.sort(units, new k_2());
            timeUnits = Collections.unmodifiableList(units);
        }

        final List<TimeUnit2> pertinentUnits = timeUnits;


        c6.a_2 duration = new c6.a_2();

        for (int i = 0; i < pertinentUnits.size(); )
        {
            final TimeUnit2 unit = pertinentUnits.get(i);
            final long unitMillis = Math.abs(unit.getMaxMillis());
            long unitEstMillis = Math.abs(unit.getMillisPerUnit());
            final boolean last = i == pertinentUnits.size() - 1;

            // A zero quantity is derived from the next unit, unless this is the last unit.
            if ((0 == unitEstMillis) && !last){
                unitEstMillis = pertinentUnits.get(i + 1).getMaxMillis() / unit.getMaxMillis();
            }

            // Check the current time unit to see if it serves as the aptly
            // unit for the absolute millis.
            if ((unitMillis * unitEstMillis > timeDelta) || last){
                duration.c_4 = unit;

                if (unitMillis > timeDelta){
                    // Less than one full unit: count one unit in the direction of the difference.
                    duration.a = (0L > dif ? -1 : 1);
                    duration.b = 0L;
                }
                else
                {

                    // Set the quantity of the Duration.
                    duration.a = (dif / unitMillis);

                    // Set the remaining millisecond count.
                    duration.b = dif - (duration.a * unitMillis);
                }

                break;
            }

            i++;
        }

        TimeUnit2 unit = duration.c_4;
        UnitFormat format = (unit != null && formats.get(unit) != null ? formats.get(unit) : null);

        return format.formatWith(duration, format.resolvePattern(duration));
    }


    @Override
    public String toString(){
        return text.StringBuilders.of("PrettyTime [reference=")
                .append(reference).append(", locale=").append(locale).append("]").toString();
    }
}
