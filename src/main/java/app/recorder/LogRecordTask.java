/*
 * Records sensor and dashboard values while a recording runs. Each cycle adds one CSV row to
 * dataFile and one numbered cue to logFile in SRT's "start --> end" form. Shared fields on
 * RecordingManager drive the loop: it runs while stopped is false and the manager still points at
 * this task, and it takes samples only while stopRequested is true. Each sample reads GPS and G
 * values by PID from TorqueData, then each dashboard widget's value, and writes both text blocks
 * through writeChunked using the shared buffer. Cycles are paced to about 100 ms, and the task
 * cancels itself when it finishes.
 */
package app.recorder;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.TimerTask;

import org.soltetec.recorder.PluginActivity;

class LogRecordTask extends TimerTask {

	final File dataFile;
	final File logFile;
	final RecordingManager recorder;
	final long timeOffset;
	final char[] buffer;
	
	LogRecordTask(RecordingManager r, File dataFile, File logFile, long timeOffset, char[] buffer) {
		recorder = r;
		this.dataFile = dataFile;
		this.logFile = logFile;
		this.timeOffset = timeOffset;
		this.buffer = buffer;
	}
	
	public void run() {
		BufferedWriter logData = null;
		BufferedWriter logInfo = null;
		try {
		
			// Each G axis gets its own TimedAverage. These are created per run, so a new task
			// starts with fresh averages.
			TimedAverage lpfGx = new TimedAverage(0.2);
			TimedAverage lpfGy = new TimedAverage(0.2);
			TimedAverage lpfGz = new TimedAverage(0.2);
			
			recorder.running = true;
			
			StringBuilder entry = new StringBuilder(2000);
			StringBuilder logEntry = new StringBuilder(2000);
			
			// Both files are opened with append set to false, so existing contents are
			// overwritten.
			logData = new BufferedWriter(new FileWriter(dataFile, false));
			logInfo = new BufferedWriter(new FileWriter(logFile, false));
			
			Widget[] widgets = recorder.activity.getDashboard().getWidgets();
			
			// CSV column headings
			
			entry.append("\"Time\",");
			entry.append("\"Lat\",");
			entry.append("\"Lon\",");
			entry.append("\"Bearing\",");
			entry.append("\"GPS Speed\",");
			entry.append("\"GPS Sats Locked\",");
			entry.append("\"GPS HDOP\",");
			entry.append("\"G(x)\",");
			entry.append("\"G(y)\",");
			entry.append("\"G(z)\",");
			
			// Each widget gets one heading in the form label(unit), with commas and double quotes
			// turned into spaces so the quoted CSV field stays intact. For example, label Speed
			// with unit km/h gives "Speed(km/h)", and a widget with no unit gives empty
			// parentheses.
			for(Widget w : widgets) {
				entry.append("\"");
				entry.append(w.getLabel().replace(",", " ").replace("\"", " "));
				entry.append("(");
				entry.append(w.getUnit() == null ? "" : w.getUnit().replace(",", " ").replace("\"", " "));
				entry.append(")");
				entry.append("\"");
				entry.append(",");
			}
			// Removes the trailing comma after the last heading.
			entry.deleteCharAt(entry.length() - 1);
			entry.append("\n");
			logData.append(entry);
			
			entry.delete(0, entry.length());
									
			long sampleTime = System.currentTimeMillis();
			int irdSampleNumber = 0;
			
			long irdTime = 0L;
		
			// irdTime starts as timeOffset plus a few milliseconds, but the first cue resets it to
			// 0 anyway.
			irdTime = System.currentTimeMillis() - sampleTime;
			irdTime += timeOffset;
						
			// The identity check stops an old task once a newer task has replaced it on the
			// manager.
			while(!recorder.stopped && recorder.task == this) {
				
				if(!recorder.stopRequested) {
					// Idle: subtitle times are counted from the last idle moment
					sampleTime = System.currentTimeMillis();
					try {
						Thread.sleep(5);
					}  catch (InterruptedException e) {
					}
					continue;
				}
				
				try {
					
					recorder.activity.updateValues();
					
					// elapsedRealtime is monotonic, so wall-clock changes do not disturb the
					// pacing below.
					long buildTime = SystemClock.elapsedRealtime();
				
					// A null or non-Float PID value makes the cast or unboxing throw, and the
					// catch below then drops the whole sample.
					float gpsLat = (Float) TorqueData.getPidValue(PluginActivity.PID_FF1006);
					float gpsLon = (Float) TorqueData.getPidValue(PluginActivity.PID_FF1005);
					float gpsBearing = (Float) TorqueData.getPidValue(PluginActivity.PID_FF1007);
					float gpsSpeed = (Float) TorqueData.getPidValue(PluginActivity.PID_FF1001);
					float gpsSatsLocked = (Float) TorqueData.getPidValue(16716346);
					float gpsAccuracy = (Float) TorqueData.getPidValue(16716345);

					float gx = lpfGx.addTimedSample((Float) TorqueData.getPidValue(16716370));
					float gy = lpfGy.addTimedSample((Float) TorqueData.getPidValue(16716368));
					float gz = lpfGz.addTimedSample((Float) TorqueData.getPidValue(16716369));
										
					entry.append(Long.toString(System.currentTimeMillis()) + ",");
					entry.append(recorder.preciseFormat.format(gpsLat) + ",");
					entry.append(recorder.preciseFormat.format(gpsLon) + ",");
					entry.append(recorder.decimalFormat.format(gpsBearing) + ",");
					entry.append(recorder.decimalFormat.format(gpsSpeed) + ",");
					entry.append(recorder.decimalFormat.format(gpsSatsLocked) + ",");
					entry.append(recorder.decimalFormat.format(gpsAccuracy) + ",");
					entry.append(recorder.preciseFormat.format(gx) + ",");
					entry.append(recorder.preciseFormat.format(gy) + ",");
					entry.append(recorder.preciseFormat.format(gz) + ",");
						
					// Subtitle entry: sequence number and time range
					irdSampleNumber++;
					
					logEntry.append(Integer.toString(irdSampleNumber));
					logEntry.append("\n");
					// The first cue starts at 0, and each later cue starts where the previous one
					// ended, so the cues run on without gaps.
					if(irdSampleNumber == 1) {
						irdTime = 0L;
					}
					logEntry.append(recorder.timeFormat.format(irdTime));
					logEntry.append(" --> ");
					// The end time is the milliseconds since the last idle moment plus timeOffset.
					// For example, 1000 ms elapsed with an offset of 500 gives 1500, which also
					// becomes the next cue's start.
					irdTime = System.currentTimeMillis() - sampleTime + timeOffset;
					logEntry.append(recorder.timeFormat.format(irdTime));
					logEntry.append("\n");
										
					// col roughly counts the characters on the current subtitle line: the label
					// length, 5 for the value, and the unit length. For example, RPM with unit rpm
					// adds 3 + 5 + 3 = 11 and stays on the line, and a second such widget reaches
					// 22 (over 18), so a line break follows.
					int col = 0;
					for(Widget w : widgets) {
						// Widgets without a PID key are logged as 0.
						float val = w.getPidKey() == null ? 0f : TorqueData.getFloatValue(w.getPidKey(), 50L);
						String data = recorder.decimalFormat.format(val);
						String formattedData = recorder.shortFormat.format(val);
						entry.append(data);
						entry.append(",");
						
						logEntry.append("<font color=#FFFF00><b>");
						logEntry.append(w.getLabel());
						col += w.getLabel().length();
						logEntry.append(":</b></font>");
						logEntry.append(formattedData);
						col += 5;
						if(w.getUnit() != null) {
							logEntry.append(w.getUnit());
							col += w.getUnit().length();
						}
						
						if(col > 18) {
							logEntry.append("\n");
							col = 0;
						} else {
							logEntry.append(" ");
						}
					}
					
					// Drops the space or newline after the last widget, then adds a blank line to
					// close the cue.
					logEntry.deleteCharAt(logEntry.length() - 1);
					logEntry.append("\n");
					logEntry.append("\n");
															
					entry.deleteCharAt(entry.length() - 1);
					entry.append("\n");
					
					RecordingManager.writeChunked(entry, logData, buffer);
					entry.delete(0, entry.length());
					
					RecordingManager.writeChunked(logEntry, logInfo, buffer);
					logEntry.delete(0, logEntry.length());
					
					// Wait until next iteration
					long buildTimeTaken = SystemClock.elapsedRealtime() - buildTime;
					// Sleeps for whatever remains of a 100 ms cycle: 30 ms of work leaves a 70 ms
					// sleep, and a cycle that took 100 ms or more goes straight on.
					long sleepTime = 100 - buildTimeTaken;
					if(sleepTime > 0) {
						try {
							Thread.sleep(sleepTime);
						}  catch (InterruptedException e) {
						}
					}
					
				} catch(Throwable t) {
					// A failed sample is logged and its partial row and cue are dropped, and the loop
					// goes on to the next cycle.
					Log.e("RecorderPlugin", "Unable to record log entry:" + t.getMessage(), t);
					entry.delete(0, entry.length());
					logEntry.delete(0, logEntry.length());
				}
			}
			
			// Reached once recorder.stopped is set or a restart replaced this task; flushing first pushes buffered rows out
			// before close.
			logData.flush();
			logInfo.flush();
			
			logData.close();
			logInfo.close();
			
		} catch(Throwable t) {
			Log.e("RecorderPlugin", "Unable to record log:" + t.getMessage(), t);
		} finally {
			// Writers left open by a failure are closed here as well; closing twice does nothing.
			closeQuietly(logData);
			closeQuietly(logInfo);
		}
		
		// Stops this TimerTask from running again on its timer.
		cancel();
	}

	private static void closeQuietly(BufferedWriter writer) {
		try {
			if (writer != null) {
				writer.close();
			}
		} catch (IOException e) {
			Log.e("RecorderPlugin", "Unable to close log:" + e.getMessage(), e);
		}
	}
}
