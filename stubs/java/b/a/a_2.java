// Shrunk name of date4j's DateTime (served hirondelle-date4j 1.5.1): delegates to the real (final) class.
package b.a;

import hirondelle.date4j.DateTime;

import java.util.Locale;
import java.util.TimeZone;

public class a_2 {
    private final DateTime dateTime;

    public a_2(String dateTime) {
        this(new DateTime(dateTime));
    }

    private a_2(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    public static a_2 a(TimeZone timeZone) {
        return new a_2(DateTime.today(timeZone));
    }

    public static a_2 a(Integer year, Integer month, Integer day) {
        return new a_2(DateTime.forDateOnly(year, month, day));
    }

    public String a(String format, Locale locale) {
        return dateTime.format(format, locale);
    }

    public Integer b() {
        return dateTime.getMonth();
    }

    public Integer c() {
        return dateTime.getDay();
    }
}
