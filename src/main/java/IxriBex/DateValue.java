package IxriBex;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/**
 * A point in time, parsed from the date and date-time forms SQL filters carry and formatted with
 * the .NET-style patterns the request code writes.
 */
public class DateValue implements Cloneable {
    private Instant instant;

    private DateValue(Instant instant) {
        this.instant = instant;
    }

    public static DateValue now() {
        return new DateValue(Instant.now());
    }

    public static DateValue parse(String s) throws QueryException {
        return parse(s, false, true);
    }

    public static DateValue parseWithOptions(String s, boolean local, boolean assumeUtc) throws QueryException {
        return parse(s, local, assumeUtc);
    }

    /**
     * Accepts yyyy-MM-dd, yyyy-MM-dd HH:mm[:ss[.f]] and the ISO forms with T, an optional fraction
     * and Z or an offset. Text without a zone is read as UTC when assumeUtc is set, else in the
     * system zone.
     */
    public static DateValue parse(String s, boolean local, boolean assumeUtc) throws QueryException {
        if (s == null) {
            throw new QueryException(0, "Invalid date value: null");
        }
        String t = s.trim().replace(' ', 'T');
        try {
            if (t.length() == 10) {
                return zoned(LocalDate.parse(t).atStartOfDay(), assumeUtc);
            }
            if (t.matches(".*([zZ]|[+-]\\d\\d:?\\d\\d)$")) {
                String iso = t.matches(".*[+-]\\d{4}$") ? t.substring(0, t.length() - 2) + ":" + t.substring(t.length() - 2) : t;
                return new DateValue(OffsetDateTime.parse(iso.toUpperCase()).toInstant());
            }
            return zoned(LocalDateTime.parse(t), assumeUtc);
        } catch (DateTimeParseException e) {
            throw new QueryException("", "Invalid date value: " + s, e);
        }
    }

    private static DateValue zoned(LocalDateTime ldt, boolean assumeUtc) {
        ZoneId zone = assumeUtc ? ZoneOffset.UTC : ZoneId.systemDefault();
        return new DateValue(ldt.atZone(zone).toInstant());
    }

    /** Epoch milliseconds. */
    public long getTime() {
        return instant.toEpochMilli();
    }

    /** Formats in UTC; f runs are fraction digits and a Z outside quotes is written as it stands. */
    public String format(String pattern) {
        StringBuilder p = new StringBuilder();
        boolean quoted = false;
        for (char c : pattern.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
                p.append(c);
            } else if (!quoted && c == 'f') {
                p.append('S');
            } else if (!quoted && c == 'Z') {
                p.append("'Z'");
            } else {
                p.append(c);
            }
        }
        return DateTimeFormatter.ofPattern(p.toString()).format(instant.atOffset(ZoneOffset.UTC));
    }

    public void addYears(int n) {
        instant = instant.atOffset(ZoneOffset.UTC).plusYears(n).toInstant();
    }

    public void addMonths(int n) {
        instant = instant.atOffset(ZoneOffset.UTC).plusMonths(n).toInstant();
    }

    public void addDays(int n) {
        instant = instant.atOffset(ZoneOffset.UTC).plusDays(n).toInstant();
    }

    public void addHours(int n) {
        instant = instant.atOffset(ZoneOffset.UTC).plusHours(n).toInstant();
    }

    public int getYear() {
        return instant.atZone(ZoneId.systemDefault()).getYear();
    }

    /** 1 to 12. */
    public int getMonth() {
        return instant.atZone(ZoneId.systemDefault()).getMonthValue();
    }

    public int getDay() {
        return instant.atZone(ZoneId.systemDefault()).getDayOfMonth();
    }

    @Override
    public Object clone() {
        return new DateValue(instant);
    }
}
