// Stand-in for Baidu's search servers (no SDK class of this name): reads the POI data file and
// answers on the main thread. The file is named by the system property baidu.poi.file, else
// stubs/baidu/poi.txt; each line is name, address, city, BD-09 latitude, longitude and PoiInfo.POITYPE,
// tab separated; lines starting with # are skipped.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PoiStore {
	private static Path File() {
		return Paths.get(System.getProperty("baidu.poi.file", "stubs/baidu/poi.txt"));
	}

	/** False when the data file cannot be read, as when the servers cannot be reached. */
	public static boolean Reachable() {
		return Files.isReadable(File());
	}

	public static List<PoiInfo> Load() {
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		try {
			for (String line : Files.readAllLines(File(), StandardCharsets.UTF_8)) {
				if (line.isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split("\t");
				PoiInfo info = new PoiInfo();
				info.name = f[0];
				info.address = f[1];
				info.city = f[2];
				info.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
				info.type = PoiInfo.POITYPE.valueOf(f[5]);
				places.add(info);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return places;
	}

	public static void Answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
