/*
 * Platform hook that StringUtil.formatDate prefers over SimpleDateFormat.
 */
package com.tellelor.util;

import java.util.Date;

public interface DateFormatter {
	String format(Date date, String format);
}
