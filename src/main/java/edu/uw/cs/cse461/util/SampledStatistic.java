/*
 * Records timing samples per name for the ping and transfer clients. ElapsedTime and TransferRate
 * each own one static Timers, which maps a name to its pending start time and to the interval that
 * collects its samples. A caller calls start, then either stop, which adds one sample, or abort,
 * which drops the start. Intervals persist across calls until clear.
 */
package edu.uw.cs.cse461.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;
import java.util.function.Supplier;

// The samples of one named statistic; ElapsedTime and TransferRate keep one per name.
public class SampledStatistic {
  /**
   * Package-private so Timers can append to it; samples are milliseconds for ElapsedTimeInterval
   * and bytes per second for TransferRateInterval.
   */
  final List<Double> samples = new ArrayList<>();

  public int nSamples() {
    return samples.size();
  }

  public static class ElapsedTimeInterval extends SampledStatistic {}

  public static class TransferRateInterval extends SampledStatistic {}

  // Named timers: stop turns the elapsed milliseconds into one sample of the name's interval.
  private static class Timers<T extends SampledStatistic> {
    private final Map<String, Long> starts = new HashMap<>();
    private final Map<String, T> intervals = new HashMap<>();
    private final Supplier<T> newInterval;

    Timers(Supplier<T> newInterval) {
      this.newInterval = newInterval;
    }

    void stop(String name, DoubleUnaryOperator sampleOfMsec) {
      // remove makes each start count once, so a stop without a pending start adds nothing.
      Long start = starts.remove(name);
      // The nanoTime difference over 1e6 gives milliseconds, e.g. 2,500,000 ns becomes 2.5 ms.
      if (start != null) get(name).samples.add(sampleOfMsec.applyAsDouble((System.nanoTime() - start) / 1e6));
    }

    T get(String name) {
      // Creates an empty interval on first use, so get never returns null and returns the same
      // object that later stops keep filling.
      return intervals.computeIfAbsent(name, n -> newInterval.get());
    }

    void clear() {
      starts.clear();
      intervals.clear();
    }
  }

  public static class ElapsedTime {
    private static final Timers<ElapsedTimeInterval> timers = new Timers<>(ElapsedTimeInterval::new);

    public static void start(String name) { timers.starts.put(name, System.nanoTime()); }
    public static void stop(String name) { timers.stop(name, msec -> msec); }
    public static void abort(String name) { timers.starts.remove(name); }
    public static ElapsedTimeInterval get(String name) { return timers.get(name); }
    public static void clear() { timers.clear(); }
  }

  // Samples are in bytes per second.
  public static class TransferRate {
    private static final Timers<TransferRateInterval> timers = new Timers<>(TransferRateInterval::new);

    public static void start(String name) { timers.starts.put(name, System.nanoTime()); }
    /**
     * Bytes over seconds, e.g. 2500 bytes in 500 ms gives 5000 bytes per second.
     */
    public static void stop(String name, int bytes) { timers.stop(name, msec -> bytes * 1000.0 / msec); }
    public static void abort(String name) { timers.starts.remove(name); }
    public static TransferRateInterval get(String name) { return timers.get(name); }
    public static void clear() { timers.clear(); }
  }
}
