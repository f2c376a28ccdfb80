/*
 * Loads systemType.properties from the classpath once, in a static initializer, into a shared
 * Properties object.
 */
package system;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class SystemTypes {

	/**
	 * Null when the resource is absent; empty or partly filled if reading fails, since the
	 * IOException is swallowed.
	 */
	public static final Properties systemTypes;

	static {
		Properties props = null;
		// Looked up through RemoteFileSystem's class; the leading slash makes the name resolve
		// from the classpath root.
		final InputStream resourceAsStream = RemoteFileSystem.class.getResourceAsStream("/systemType.properties");
		if (resourceAsStream != null) {
			props = new Properties();
			try
			{
				props.load(resourceAsStream);
			}
			catch (final IOException ee)
			{
				// ignore
			}
			finally
			{
				try
				{
					resourceAsStream.close();
				}
				catch (final IOException eee)
				{
				}
			}
		}
		systemTypes = props;
	}

}
