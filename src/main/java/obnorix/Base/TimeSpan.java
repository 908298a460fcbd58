/*
 * Stores a signed duration as a long tick count and derives calendar-style parts from it. The
 * divisors in the getters fix the unit at 10000 ticks per millisecond and 864000000000 per day, so
 * one tick is 100 nanoseconds. Arithmetic methods return new instances and leave this one
 * unchanged, while addTo and substractFrom shift a Date by the span's milliseconds.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.Calendar;
import java.util.Date;

public class TimeSpan extends DestructibleObject {
  long FTicks;

  public final int getDays()
  {
    // Example: 900000000000 ticks gives 1 day, and getHours gives 25 % 24 = 1. Java division
    // truncates toward zero, so for a negative span every part is zero or negative.
    return (int)((FTicks / 864000000000L));
  }

  public final int getHours()
  {
    return (int)(((FTicks / 36000000000L)) % 24);
  }

  public final int getMilliseconds()
  {
    return (int)(((FTicks / 10000L)) % 1000);
  }

  public final int getMinutes()
  {
    return (int)(((FTicks / 600000000L)) % 60);
  }

  public final int getSeconds()
  {
    return (int)(((FTicks / 10000000L)) % 60);
  }

  public long getTicks()
  {
    return FTicks;
  }

  public final double getTotalMilliseconds()
  {
    double result = FTicks / SBConstants.TicksPerMS;
    // Clamp to the range of a 64-bit integer
    if (result > 9.223372036854776E18)
      result = 9.223372036854776E18;
    return (result < -9.223372036854776E18) ? -9.223372036854776E18 : result;
  }

  public TimeSpan() { super();

    FTicks = 0L;
  }

  /**
   * Each component is multiplied by its ticks-per-unit constant and summed, so out-of-range parts
   * such as 90 minutes are accepted and carry into larger units through the getters.
   */
  public TimeSpan(final int hours, final int minutes, final int seconds) { super();

    FTicks = SBConstants.TicksPerHour * hours + SBConstants.TicksPerMinute * minutes + SBConstants.TicksPerSec * seconds;
  }

  public TimeSpan(final int days, final int hours, final int minutes, final int seconds) { super();

    FTicks = SBConstants.TicksPerDay * days + SBConstants.TicksPerHour * hours + SBConstants.TicksPerMinute * minutes + SBConstants.TicksPerSec * seconds;
  }

  public TimeSpan(final int days, final int hours, final int minutes, final int seconds, final int milliseconds) { super();

    FTicks = SBConstants.TicksPerDay * days + SBConstants.TicksPerHour * hours + SBConstants.TicksPerMinute * minutes + SBConstants.TicksPerSec * seconds + SBConstants.TicksPerMS * milliseconds;
  }

  public TimeSpan(long value) { super();

    FTicks = value;
  }

  public final TimeSpan add(final TimeSpan ts)
  {
    long ticks = ts.getTicks();

    // Long addition wraps silently on overflow and no range check is made; subtract behaves the
    // same way.
    return new TimeSpan(FTicks + ticks);
  }

  public final Date addTo(final Date dt)
  {
      Calendar cal = Calendar.getInstance();

      cal.setTime(dt);

      // Converting to long drops any fraction toward zero before the milliseconds are added.
      cal.setTimeInMillis(cal.getTimeInMillis() + new Double(getTotalMilliseconds()).longValue());

      return cal.getTime();
  }

  /**
   * dstClass is ignored; each call returns a new span of zero ticks.
   */
  public static TimeSpan zero(final Class dstClass) {
    return new TimeSpan(0L);
  }

  public final TimeSpan negate()
  {
    return new TimeSpan(-FTicks);
  }

  public final Date substractFrom(final Date dt)
  {
      Calendar cal = Calendar.getInstance();

      cal.setTime(dt);

      cal.setTimeInMillis(cal.getTimeInMillis() - new Double(getTotalMilliseconds()).longValue());

      return cal.getTime();
  }

  public final TimeSpan subtract(final TimeSpan ts)
  {
    long ticks = ts.getTicks();

    return new TimeSpan(FTicks - ticks);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
