/*
 * Parser for Tvheadend's /api/channel/grid. Each entry (uuid, name, number, icon, tags) becomes a
 * Service2 (reference = uuid, index = channel number, providerRef = icon URL, which the picon
 * update of TvheadendProvider loads) and is added to every
 * bouquet of the given list (the channel tags) whose id appears in the entry's tags. The page of
 * all channels comes back as a ListResult with the server's total count, so
 * TvheadendProvider.getPagedList can page through it.
 */
package model;

import android.util.JsonReader;
import android.util.JsonToken;

import app.AppUtils;
import app.epg.Bouquet;
import app.epg.Service2;

import json.JsonFieldParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class BouquetFilter extends JsonFieldParser {
    public final ArrayList bouquets;

    public BouquetFilter(ArrayList bouquets) {
        this.bouquets = bouquets;
    }

    @Override
    public final List parseList(JsonReader reader) {
        int total = -1;
        ArrayList list = new ArrayList();
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                if (JsonToken.NAME.equals(reader.peek())) {
                    String key = reader.nextName();
                    if ("totalCount".equals(key) || "total".equals(key)) {
                        total = Integer.parseInt(readString(reader));
                    } else if ("entries".equals(key)) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            list.add(readChannel(reader));
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            reader.close();
        } catch (Exception e) {
            AppUtils.logError("JSON Exception channel grid", e);
        }
        return new ListResult(total, list);
    }

    public final Service2 readChannel(JsonReader reader) throws IOException {
        Service2 service = new Service2();
        String uuid = null;
        ArrayList tags = new ArrayList();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("uuid".equals(key)) {
                uuid = readString(reader);
            } else if ("name".equals(key)) {
                service.setServiceName(readString(reader));
            } else if ("number".equals(key)) {
                Integer number = readOptionalInt(reader);
                service.index = number != null ? number : 0;
            } else if ("icon".equals(key)) {
                service.providerRef = readString(reader);
            } else if ("tags".equals(key) && JsonToken.BEGIN_ARRAY.equals(reader.peek())) {
                reader.beginArray();
                while (reader.hasNext()) {
                    tags.add(readString(reader));
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The name is set first so that setServiceRef can tell separator entries by their name.
        service.setServiceRef(uuid);
        service.resolved = uuid != null && uuid.length() > 0 && service.name != null;
        for (Bouquet bouquet : (List<Bouquet>) this.bouquets) {
            if (tags.contains(bouquet.bouquetId)) {
                bouquet.addService(service);
            }
        }
        return service;
    }
}
