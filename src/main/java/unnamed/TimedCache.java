package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Make a simple Map that is used to cache string values based on a string key
 * 
 */
public final class TimedCache {
  private ConcurrentHashMap<String, Entry> entries; // caching entries
  /**
   * The timeout is in milliseconds: 1000 * 60 * 5 = 300,000 ms.
   */
  private long timeoutMillis = (1000 * 60 * 5); // default is 5 minutes as timeout

  /**
   * Helper class that holds a cached value and its creation time
   * 
   */
  final static class Entry {
    String value;
    long   createdAt;

    Entry(final String value_) {
      createdAt = System.currentTimeMillis();
      value = value_;
    }
    
    @Override
    public final String toString() {
      return String.format("born(%s):-'%s'", createdAt, value);
    }
  }
  
  public TimedCache() {
    entries = new ConcurrentHashMap<String, TimedCache.Entry>();
  }
  
  /**
   * Create a map helper that will extend timeout to minutes only
   * @param timeout_minutes - the cache timeout value in minutes
   */
  public TimedCache(final int timeout_minutes) {
     timeoutMillis = (1000L * 60 * timeout_minutes);
     entries = new ConcurrentHashMap<String, TimedCache.Entry>();
  } 
  
  /**
   * Drop expired entries from the cache and return the value for key if found.
   * @param key - the entry key to look up
   * @return the value found associated with key; null if not found
   */
  public final String get(final String key) {
    // The sweep is serialized with other get calls, but put does not lock. The concurrent map lets
    // keys be removed while they are being iterated.
    synchronized(this) {
      // remove the invalid entries first, then look for value again
      if (entries != null) {
        for (String id : entries.keySet()) {
          Entry entry = entries.get(id);
          if ((entry == null) || ( (System.currentTimeMillis() - entry.createdAt) > timeoutMillis)) {
            // drop missing or expired entries, but not one put again meanwhile
            entries.remove(id, entry);
          }
        }
      }
    }
    
    Entry entry = entries.get(key);
    // The entry is checked again, because an entry swept away or expired between the sweep and
    // this read must not be returned.
    if (entry != null && (System.currentTimeMillis() - entry.createdAt) > timeoutMillis) {
      // the entry has expired, remove it
      entries.remove(key, entry);
      entry = null;
    }
    
    return (entry == null ? null : entry.value);
  }
  
  /**
   * Saves key to the cache, with value to be cached
   * @param key - the key to save
   * @param value - the value to save with key
   */
  public final void put(final String key, final String value) {
    // A null key is ignored. A null value is stored, but get returns it as null, the same as a
    // miss.
    if (key != null) {
      entries.put(key, new Entry(value));
    }
  }
}
