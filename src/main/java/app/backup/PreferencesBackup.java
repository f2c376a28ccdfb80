/*
 * Backup of the app's settings to a file in the Downloads folder (export, exportToDownloads) and
 * back (importFromDownloads, importFile). The file holds the settings as a serialized map of
 * key to value, so every value keeps its type. The export* flags name the parts a caller wants;
 * the settings are the part written here.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.AppUtils;
import app.connection.AppPreferences;

/**
 * Copies the app's SharedPreferences into a serialized HashMap and back. write builds the map from
 * all stored values; read deserializes it, accepting only the classes in ALLOWED_CLASSES, and puts
 * each value back by its type. The instance methods tie both to one file in the public Downloads
 * folder, and exportSettings decides in each direction whether the settings are written or
 * applied. Both static methods close the stream they are given, whether they succeed or not.
 */
public final class PreferencesBackup {
	// Classes that a settings file written by write may contain
	private static final Set<String> ALLOWED_CLASSES = new HashSet<String>(Arrays.asList(
			"java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Boolean",
			"java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Number"));

	public final String filename;
	public boolean exportSettings;
	public boolean exportBouquets;
	public boolean exportDefaultServices;
	public boolean exportDownloads;
	public boolean exportLocations;
	public boolean exportMovies;
	public boolean exportSearchRequests;

	public PreferencesBackup(String filename) {
		this.filename = filename;
	}

	public final void setExportSettings(boolean exportSettings) {
		this.exportSettings = exportSettings;
	}

	public final void setExportBouquets(boolean exportBouquets) {
		this.exportBouquets = exportBouquets;
	}

	public final void setExportDefaultServices(boolean exportDefaultServices) {
		this.exportDefaultServices = exportDefaultServices;
	}

	public final void setExportDownloads(boolean exportDownloads) {
		this.exportDownloads = exportDownloads;
	}

	public final void setExportLocations(boolean exportLocations) {
		this.exportLocations = exportLocations;
	}

	public final void setExportMovies(boolean exportMovies) {
		this.exportMovies = exportMovies;
	}

	public final void setExportSearchRequests(boolean exportSearchRequests) {
		this.exportSearchRequests = exportSearchRequests;
	}

	public static File getDownloadsFile(String name) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// The result of mkdirs is not checked: if the folder cannot be made, the File still points
		// into it and opening it fails later.
		dir.mkdirs();
		return new File(dir, name);
	}

	public static OutputStream openDownloadsOutput(Context context, String name) {
		try {
			return new FileOutputStream(getDownloadsFile(name));
		} catch (Exception e) {
			AppUtils.logError("Exception opening " + name, e);
			return null;
		}
	}

	// Writes the settings of the app to the stream
	public static boolean write(Context context, OutputStream out, boolean settings) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// With settings false an empty map is still written, so the file stays readable by
			// read.
			if (settings) {
				for (Map.Entry<String, ?> entry : AppPreferences.init(context).getPrefs().getAll().entrySet()) {
					Object value = entry.getValue();
					// Sets are copied into a HashSet so that the class written is one that read's
					// ALLOWED_CLASSES accepts, whatever Set class getAll hands out.
					map.put(entry.getKey(), value instanceof Set ? new HashSet<Object>((Set<?>) value) : value);
				}
			}
			ObjectOutputStream stream = new ObjectOutputStream(out);
			stream.writeObject(map);
			// Closing the object stream flushes it and also closes out; the finally block closes
			// out again and ignores any error from that.
			stream.close();
			return true;
		} catch (Exception e) {
			AppUtils.logError("Exception exporting settings", e);
			return false;
		} finally {
			try {
				out.close();
			} catch (Exception e) {
			}
		}
	}

	// Reads settings written by write into the app's settings
	@SuppressWarnings("unchecked")
	public static boolean read(Context context, InputStream in, boolean settings) {
		try {
			ObjectInputStream stream = new ObjectInputStream(in) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// Every class descriptor in the stream is checked by name, superclasses
					// included, which is why Number is listed for Integer, Long and Float; any
					// other class aborts with InvalidClassException, which the catch turns into
					// false before any setting changes.
					if (!ALLOWED_CLASSES.contains(desc.getName()))
						throw new InvalidClassException(desc.getName(), "Unexpected class");
					return super.resolveClass(desc);
				}
			};
			Map<String, Object> map = (Map<String, Object>) stream.readObject();
			stream.close();
			// The file is parsed and checked even when settings is false; the result is then true
			// without changing anything.
			if (settings) {
				SharedPreferences.Editor editor = AppPreferences.init(context).getPrefs().edit();
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					Object value = entry.getValue();
					// Each value goes back through the put method of its type; a value of another
					// class is stored as its toString text and nulls are skipped. Keys absent from
					// the file keep their current values, since the editor is not cleared.
					if (value instanceof Boolean)
						editor.putBoolean(entry.getKey(), (Boolean) value);
					else if (value instanceof Integer)
						editor.putInt(entry.getKey(), (Integer) value);
					else if (value instanceof Long)
						editor.putLong(entry.getKey(), (Long) value);
					else if (value instanceof Float)
						editor.putFloat(entry.getKey(), (Float) value);
					else if (value instanceof Set)
						editor.putStringSet(entry.getKey(), (Set<String>) value);
					else if (value != null)
						editor.putString(entry.getKey(), value.toString());
				}
				editor.apply();
			}
			return true;
		} catch (Exception e) {
			AppUtils.logError("Exception importing settings", e);
			return false;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public final boolean export(Context context) {
		return exportToDownloads(context);
	}

	public final boolean exportToDownloads(Context context) {
		OutputStream out = openDownloadsOutput(context, filename);
		// The && keeps write from being called on a null stream.
		return out != null && write(context, out, exportSettings);
	}

	public final boolean importFromDownloads(Context context) {
		return importFile(context, getDownloadsFile(filename).getAbsolutePath());
	}

	public final boolean importFile(Context context, String path) {
		try {
			// A missing file throws FileNotFoundException here, which the catch turns into false;
			// exportSettings also governs import, so with it false the file is only checked.
			return read(context, new FileInputStream(path), exportSettings);
		} catch (Exception e) {
			AppUtils.logError("Exception importing " + path, e);
			return false;
		}
	}
}
