package f.x.step;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {

	/**
	 * Returns the time in millis of date parsed with new SimpleDateFormat(pattern) in the default
	 * time zone, or -1 when date is null or cannot be parsed. A -1 lies before any real date, so
	 * StepSensorBase.clearCapacity deletes a row whose date cannot be parsed as an old one.
	 */
	public static long getDateMillis(String date, String pattern) {
		if (date == null) {
			return -1;
		}
		try {
			return new SimpleDateFormat(pattern).parse(date).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}
}
