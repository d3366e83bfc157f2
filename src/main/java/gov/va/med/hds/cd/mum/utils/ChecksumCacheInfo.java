package gov.va.med.hds.cd.mum.utils;

import java.io.File;
import java.io.Serializable;

/**
 * Used by ChecksumCache to hold the information cached out to disk.
 * This information is used to validate that the checksum for a file
 * is still valid.
 */
public class ChecksumCacheInfo implements Serializable
{
   /**
    * Size of the file when the checksum was cached.
    */
   public long   size;
   
   /**
    * Modification date of the file when the checksum was cached.
    */   
   public long   modDate;
   
   /**
    * The checksum of the file.
    */
   public long   crc;
   
   /**
    * Constructor for creating the cache information object.
    */
   public ChecksumCacheInfo(File f, long crc)
   {
      super();
      
      // Length and modification time are taken now, so the file should be in its final state when
      // cached.
      this.size = f.length();
      this.modDate = f.lastModified();
      this.crc = crc;
   }
   
   /**
    * Compares the file given to the cached information to determine
    * if the cached information is still valid.
    * @param f The file to compare to.
    * @return true if the information matches the cached information,
    * false otherwise.
    */
   public boolean inSync(File f)
   {
      // Only size and modification time are compared. An edit that keeps both leaves the old
      // checksum in use.
      return (f.length() == size && f.lastModified() == modDate);
   }
}
