package com.norvator.tools.notificationlauncher;

import com.norvator.util.StringSplitter;

import java.util.List;

/**
 * Keeps track of package usage over the past 30 days,
 * with older days having a lower weight than newer days.
 */
public class UsageScoreTracker {
	/**
	 * Slot 0 of dailyCounts is the day the history was loaded and slot 29 is 29 days earlier;
	 * weightedTotal is recomputed whenever a slot changes.
	 */
	private long[] dailyCounts;
	private long weightedTotal;
	private long loadDay;
	
	/**
	 * Compute the weighted total of days usage
	 * @param values The counts for each day
	 * @return The weighted sum (usage in more recent days are "worth" more),
	 * 		or 0 if no counts are provided.
	 */
	private static long weightedSum(long[] values) {
		// Weights run from 30 for slot 0 down to 1 for slot 29, so counts {2, 1} give 30*2 + 29*1
		// = 89.
		long result = 0;
		if (values != null) {
			int numDays = values.length;
			for (int i = 0; i < numDays; i++) {
				
				result += (30 - i)*values[i]; // Usage in more recent days is "worth" more
			}
		}
		return result;
	}

	
	/**
	 * Create a new tracker object based on the provided history.
	 * If the history is null or cannot be split, no usage will be counted -- use recordUsage() to add some usage counts.
	 * @param history A string serialization of the usage for the past 30 days -- see toString().
	 */
	public UsageScoreTracker(String history) {
		this.loadHistory(history);
	}
	
	private synchronized void loadHistory(String recentWeights) {
		this.loadDay = System.currentTimeMillis() / (1000*60*60*24);
		this.dailyCounts = UsageScoreTracker.buildDailyCounts(recentWeights, this.loadDay);
		this.weightedTotal = UsageScoreTracker.weightedSum(this.dailyCounts);
	}
	
	/**
	 * Returns null when the input is null or the splitter gives no list; a token that is not a
	 * number becomes 0.
	 */
	private static long[] parseCounts(String recentWeights) {
		long[] result = null;
		if (recentWeights != null) {
			StringSplitter splitter = new StringSplitter(recentWeights);
			List<String> rwparts = splitter.split(new char[]{' '});
			if (rwparts != null) {
				int size = rwparts.size();
				result = new long[size];
				for (int i = 0; i < size; i++) {
					try {
						result[i] = Long.parseLong(rwparts.get(i));
					}
					catch (Exception e) {
						result[i] = 0;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Input is "day count" pairs, newest day first, with days counted in whole UTC days since the
	 * epoch; pairs older than 29 days are dropped.
	 */
	private static long[] buildDailyCounts(String recentWeights, long currentDay) {
		boolean parsed = false;
		long[] result = new long[30];
		if (recentWeights != null) {
			long[] counts = UsageScoreTracker.parseCounts(recentWeights);
			if (counts != null) {
				parsed = true;
				int n = 0;
				for (int i = 0; i < 30; i++) {
					result[i] = 0;
					// Every pair whose day is no older than slot i's day is added to slot i. With
					// today as 19000, "19000 3 18998 2" puts 3 in slot 0 and 2 in slot 2.
					while (n < counts.length && counts[n] >= currentDay - i) {
						n++;
						// A trailing day without a count adds nothing.
						if (n < counts.length) {
							result[i] += counts[n];
						}
						n++;
					}
				}
			}
		}
		
		if (!parsed) {
			for (int i = 0; i < result.length; i++) {
				result[i] = 0;
			}
		}
		return result;
	}
	
	public synchronized long getWeightedTotal() {
		return this.weightedTotal;
	}
	
	public synchronized void recordUsage(boolean isPersistent) {
		if (this.dailyCounts != null) {
			// A persistent usage counts five times as much as a plain one.
			this.dailyCounts[0] += (isPersistent) ? 5 : 1;
		}
		this.weightedTotal = UsageScoreTracker.weightedSum(this.dailyCounts);
	}
	
	/**
	 * Serializes the usage counts in a string, for persistence.
	 * The string representation is the concatenation of n counts
	 * (n being the number of days of which the usage is counted);
	 * each count is preceded by the absolute day of the usage, 
	 * and followed by a space -- currentDay currentCount [anotherDay 	anotherCount...]
	 */
	@Override
	public synchronized String toString() {
		String result = "";
		if (this.dailyCounts != null) {
			for(int i = 0; i < this.dailyCounts.length; i++) {
				// Writes all 30 slots as pairs dated back from the load day, newest first, in the
				// format buildDailyCounts reads.
				result += (this.loadDay - i) + " " + this.dailyCounts[i] + " ";
			}
		}
		return result;
	}
}
