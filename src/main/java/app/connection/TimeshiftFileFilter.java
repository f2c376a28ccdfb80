package app.connection;

import java.io.File;
import java.io.FilenameFilter;

/**
 * FilenameFilter which filters for *.ts files starting with "timeshift"
 */
public final class TimeshiftFileFilter implements FilenameFilter {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	final public boolean accept(File dir, String name) {
		if (name.startsWith("timeshift") && name.endsWith(".ts")) {
			return true;
		} else {
			return false;
		}
	}
}
