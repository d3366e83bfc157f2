package gov.va.med.hds.cd.mum.utils;

import gov.va.med.hds.cd.mum.IMUMConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide checksum cache keyed by File.toString(). It is stored with Java serialization in
 * configuration/crcCache.ser under the enabled root.
 */
public class ChecksumCache implements IMUMConstants
{
   /**
    * Value to return when no checksum for a file is cached.
    */
   public final static int NO_CHECKSUM = -1;
      
   private static File cacheFile;
   private static Map  cache;
   private static boolean updateNeeded;
   
   
   /**
    * Turns caching on for the given installation.
    * @param rootDirectory plug-in directory to associate the cache with.
    */
   public static void enable(File rootDirectory)
   {
      // The child path resolves under rootDirectory. Clearing cache makes the next lookup reload
      // from disk.
      cacheFile = new File(rootDirectory, "/configuration/crcCache.ser");
      cache = null;
      updateNeeded = false;
   }
   
   /**
    * Turns caching off and purges the in-memory cache.
    */
   public static void disable()
   {
      cacheFile = null;
      cache = null;
      updateNeeded = false;
   }
   
   /**
    * Determines if caching is enable.
    * @return true if caching is enabled, false otherwise.
    */
   public static boolean isEnabled()
   {
      return cacheFile != null;
   }
   
   /**
    * Retrieves the cached checksum for the given file from the cache.
    * @param file the file to get the cached checksum for.
    * @return the checksum for the file or NO_CHECKSUM if the file is not
    * in the cache or caching is disabled or the file information doesn't
    * match the current system definition of the file.
    */
   public static long getCachedChecksum(File file)
   {
      // return immediately if caching is disabled.
      if (cacheFile == null)
         return NO_CHECKSUM;
      
      // load the cache info if not already loaded.
      if (cache == null)
         loadCache();
         
      // if the cache can't be loaded, then we'll go directly to
      // disk for the checksum.
      if (cache == null)
         return NO_CHECKSUM;
      
      ChecksumCacheInfo info = getFileInfo(file.toString());
      // A cached entry is used only while the file's length and modification time are unchanged.
      if (info != null && info.inSync(file))
         return info.crc;
      return NO_CHECKSUM;
   }
   
   /**
    * Retrieve file information from the cache.
    * @param filename file name to check.
    * @return cache information about the file.
    */
   private static ChecksumCacheInfo getFileInfo(String filename)
   {
      return (ChecksumCacheInfo)cache.get(filename);
   }
   
   /**
    * Loads the cache into memory.
    */
   private static void loadCache()
   {
      try
      {
         FileInputStream file = new FileInputStream(cacheFile);
         try
         {
            ObjectInputStream in = new ObjectInputStream(file);
            cache = (Map)in.readObject();
         }
         finally
         {
            file.close();
         }
         updateNeeded = false;
      }
      catch (Exception e)
      {
         // This will set the cache to some empty state in 
         // memory.  This ensures this is called once and only
         // once in the lifetime of the application.
         cache = new HashMap();
         updateNeeded = true;
      }
   }
   
   /**
    * Updates the cache with the new checksum for the given file.
    * @param file  the file that the checksum applies to.
    * @param value the checksum of the file.
    */
   public static void updateCache(File file, long value)
   {
      if (cacheFile == null)
         return;
      
      if (cache == null)
         cache = new HashMap();
         
      String filename = file.toString();
      cache.put(filename, new ChecksumCacheInfo(file, value));
      updateNeeded = true;
   }
   
   /**
    * Saves the in-memory cache to disk if it has been modified.  This
    * will silently do nothing if caching is not enabled or the cache
    * hasn't been modified.  I/O Exceptions are silently ignored.
    */
   public static void saveCache()
   {
      // Writes only after a change. mkdirs creates the configuration folder on first save. After
      // an IOException updateNeeded stays true, so a later call tries again.
      if (!updateNeeded || cacheFile == null || cache == null)
         return;
         
      try
      {
         cacheFile.getParentFile().mkdirs();
         FileOutputStream file = new FileOutputStream(cacheFile);
         try
         {
            ObjectOutputStream out = new ObjectOutputStream(file);
            out.writeObject(cache);
            out.close();
         }
         finally
         {
            file.close();
         }
         updateNeeded = false;
      }
      catch (IOException e)
      {
      }
   }
}
