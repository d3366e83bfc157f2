package gov.va.med.hds.cd.mum.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MUMUtils
{
   private final static int firstYear = 1970;

    /**
     * Returns the number of days since the start of 1970.
     * @return the days since 1970 (which is day 1).
     */
   public static int getDaysSince1970()
   {
      today = 0;  // the day may have changed since the last call
      ensureToday();
      return today;
   }
   
   /**
    * Deletes a file or directory and is recursive.  If the file
    * is a single file (not a directory) than it is simply deleted.
    * If the file represents a directory tree, then the entire tree
    * is deleted.  If a file in the directory tree is unable to be
    * deleted, it is ignored and the operation continues.
    * @param file the file or directory tree to delete.
    */
   public static void deleteTree(File file)
   {
      deleteTree(file, null);
   }
   
   public static void deleteTree(File file, File[] excludes)
   {
      if (file.exists())
      {
         // Excludes are matched by File.compareTo on the path. An excluded path and everything
         // beneath it are kept. A directory that still holds kept files fails to delete without
         // any error.
         boolean process = (excludes == null);
         if (!process)
         {
            process = true;
            for (int i = 0; i < excludes.length; i++)
            {
               if (excludes[i] != null && file.compareTo(excludes[i]) == 0)
               {
                  process = false;
                  break;
               }
            }
         }
         if (process)
         {
            if (file.isDirectory())
            {
               File[] files = file.listFiles();
               // listFiles returns null for an unreadable directory, which is then treated as
               // empty.
               for (int i = 0; files != null && i < files.length; i++)
               {
                  deleteTree(files[i], excludes);
               }
            }
            file.delete();
         }
      }
   }
   
   /**
    * Creates a URL from the given path.  Paths starting with "file:"
    * and paths that are not valid URL's are converted to a URL
    * through a File.
    * @param path the string representing the path to convert to 
    *  a URL.
    */
   public static URL newURL(String path) throws MalformedURLException
   {
    try
    {
      // Strips "file:" and treats the rest as a file path. Strings that are not valid URLs, such
      // as "C:\cfg\a.xml" with its unknown protocol "c", also go through File.
      if (path.startsWith("file:"))
         return new File(path.substring("file:".length())).toURL();
      else
         return new URL(path);
    }
    catch (MalformedURLException e)
    {
      return new File(path).toURL();
    }
   }
   
   private static int today = 0;
   private static void ensureToday()
   {
      // Zero means not yet computed, since real results start at 1.
      if (today == 0)
      {
         GregorianCalendar cal = new GregorianCalendar();
         // Jan 1 1970 gives 1; Jan 1 1971 gives 1 + 365 = 366.
         today = cal.get(Calendar.DAY_OF_YEAR);
         int thisYear = cal.get(Calendar.YEAR);
         // Day 1 keeps the date valid in every year visited, e.g. Feb 29 in a non-leap year.
         cal.set(Calendar.DAY_OF_MONTH, 1);
         for (int year = firstYear; year < thisYear; year++)
         {
            cal.set(Calendar.YEAR, year);
            today += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
         }
      }
   }
   
   /**
    * Given a string containing a class name, this extracts 
    * everything after the last '$', or else the last '.', if present.
    * @param fullName the fully qualified class name.
    * @return the base class name.
    */
   public static String getBaseClassName(String fullName)
   {
      // '$' is checked first, so "a.b.Outer$Inner" gives "Inner" and "a.b.C" gives "C".
      int idx = fullName.lastIndexOf('$');
      if (idx < 0)
         idx = fullName.lastIndexOf('.');
      if (idx < 0)
         return fullName;
      else
         return fullName.substring(idx+1);
   }
}
