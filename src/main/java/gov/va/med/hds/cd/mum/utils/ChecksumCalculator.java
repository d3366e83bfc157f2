package gov.va.med.hds.cd.mum.utils;

import gov.va.med.hds.cd.mum.IMUMConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Text files are checksummed line by line without line terminators, so CRLF and LF copies give the
 * same value. Other files use raw bytes.
 */
public class ChecksumCalculator implements IMUMConstants
{
   private MUMChecksum      chksum;
   /**
    * Shared by binary reads and by the text sniff, which looks at no more than its first 16384
    * bytes.
    */
   private byte[]           buffer = new byte[16384];
   private static boolean jarTestMode = false;
   
   /**
    * Printable ASCII is 32..126. Tab, LF and CR in allowedCodes are also treated as text.
    */
   private static final byte smallestASCIICode = 32;
   private static final byte largestASCIICode = 126;
   
   
   /**
    * Sets mode used for testing, in which JAR and ZIP files are
    * checksummed entry by entry.
    */ 
   public static void setJarTestMode(boolean b)
   {
   	jarTestMode = b;
   }
   
   public ChecksumCalculator()
   {
      super();
      chksum = new MUMChecksum();
      reset();
   }
   
   /**
    * Resets the checksum calculator.
    */
   public void reset()
   {
      chksum.reset();
   }
   
   /**
    * Gets the current checksum value.
    * @return the calculated checksum.
    */
   public long getValue()
   {
      return chksum.getValue();
   }
   
   /**
    * Updates the checksum with the given text.
    * @param text the text to add to the current checksum.
    */
   public void update(String text)
   {
      chksum.update(text);
   }
   
   /**
    * Calculates the checksum of a given file using the cache mechanism to
    * retrieve the checksum from cache.  WARNING: Use this method only
    * in cases where the file being queried will not be modified after
    * calling this method (example: protected system files).  This method 
    * CAN return incorrect results (incorrectly assume a file in cache matches
    * the current system definition of that file).
    * @param f the file to be checksummed.
    * @return the checksum of the file.
    */
   public long calcCachedChecksum(File f)
   {
      // Early opt out if there's not caching involved.  
      boolean useCache = ChecksumCache.isEnabled();
      long result = ChecksumCache.NO_CHECKSUM;
      
      if (useCache)
      {
         try
         {
            // The canonical path gives one cache key for one file reached by different paths. If
            // that fails, the given path is kept.
            f = f.getCanonicalFile();
         }
         catch (IOException e)
         {
         }
         result = ChecksumCache.getCachedChecksum(f);
      }
      // A miss is -1. Real values are Adler32 results from 0 to 2^32-1, so they never equal it. A
      // malformed URL returns -1.
      if (result == ChecksumCache.NO_CHECKSUM)
      {
         try
         {
            // calcCRC turns read errors into 0, and that 0 is cached like any other value.
            calcCRC(f.toURL());
            result = getValue();
            if (useCache)
               ChecksumCache.updateCache(f, result);
         }
         catch (MalformedURLException e)
         {
         }
      }
      return result;
   }
   
   /**
    * Calculates the checksum for the given URL based on the type of file.
    * In jar test mode, each filename and checksum is passed to chksum for
    * JAR and ZIP files. Ex: if a ZIP file contains 2 files (temp.txt and
    * data.bin) then the following values are used for the CRC calculation:
    * <code>
    * data.bin*2630122396
    * temp.txt*97653812
    * </code>
    * @param url The URL representing the file to checksum.
    */
   public void calcCRC(URL url)
   {
      // Reset first, so a null URL or a read failure leaves 0.
      reset();
      if (url != null)
      {
	      if (jarTestMode)
	      {
	      	String file = url.getPath().toLowerCase();
	      	
		      // Compared in lower case, so ".JAR" and ".Zip" also qualify.
		      if(file.endsWith(".jar")
		      	|| file.endsWith(".zip"))
		      {
		      	calcTestZipFile(url);
		      	return;
		      }
	       }
	       
         boolean textFile = isTextURL(url);
   		
   		
         try
         {
            InputStream istm;
            istm = new BufferedInputStream(url.openConnection().getInputStream());
            if (textFile)
               calcTextFile(istm, false, true);
            else
               calcBinaryFile(istm, true);
         }
         catch (IOException e)
         {
            reset();
         }
      }
   }
      
   /**
    * Calculates the CRC for the configuration file.  This is the same
    * as calcCRC for a text file only excluding the value of the first
    * crc attribute found in the configuration file.
    * @param istm the InputStream representing the xml configuration file.
    */
   public void calcConfigFile(InputStream istm)
   {
      calcTextFile(istm, true, true);
   }
   
   /**
    * Calculates the checksum of the text file contained within the InputStream.
    * This method will skip all cariage returns and line feeds with the source
    * file.
    * @param istm the InputStream that contains the text file.
    * @param noCRCWhole if true, the value of the first crc attribute will be
    * omitted to avoid the situation where the CRC of the file contains a
    * reference to its CRC. If false, nothing will be omitted.
    * @param close Set to true to close the input stream and false
    * to not close the input stream.
    */
   private void calcTextFile(InputStream istm, boolean noCRCWhole,
      boolean close)
   {
      String         line;
      BufferedReader reader;
      int            idx;
      final String   crcTag = " crc=\"";
         
      reset();
      
      try
      {
         reader = new BufferedReader(new InputStreamReader(istm));
         try
         {
            // Lines are fed without terminators, so "a\r\nb" and "ab" give the same checksum.
            // Decoding uses the platform default charset.
            while ((line = reader.readLine()) != null)
            {
               if (noCRCWhole)
               {
                  idx = line.indexOf(crcTag);
                  if (idx >= 0)
                  {
                     int q1 = line.indexOf('"', idx+1);
                     if (q1 > idx)
                     {
                        int q2 = line.indexOf('"', q1+1);
                        if (q2 > q1)
                        {
                           // Example: `<config crc="12345" name="x">` feeds `<config crc="` and
                           // then `" name="x">`, so the digits are left out. Only the first such
                           // attribute is skipped.
                           chksum.update(line.substring(0, q1+1));
                           line = line.substring(q2);
                           noCRCWhole = false;
                        }
                     }
                  }
               }
      
               chksum.update(line);
            }
         }
         finally
         {
            if (close)
               reader.close();
         }
      }
      catch (IOException e)
      {
         // Stream Errors return what ever we've read to this point.
      }
   }
     
   /**
    * Determines if the given URL points to a text file or not.
    * @param url The file to be tested.
    * @return true if the file is a text file and false if the file is a
    * binary file.
    */
   private boolean isTextURL(URL url)
   {
      // Precedence is text extensions, then binary extensions, then a content sniff. A sniff that
      // cannot read the URL reports binary.
      boolean result = false;
      String path = url.getPath().toLowerCase();
      boolean unknown = true;
      for (int i = 0; i < TEXT_EXTENSIONS.length; i++)
      {
         if (path.endsWith(TEXT_EXTENSIONS[i]))
         {
            unknown = false;
            result = true;
            break;
         }
      }
      if (unknown)
      {
         for (int i = 0; i < BINARY_EXTENSIONS.length; i++)
         {
            if (path.endsWith(BINARY_EXTENSIONS[i]))
            {
               unknown = false;
               result = false;
               break;
            }
         }
      }
      
      if (unknown)
      {
         result = streamIsText(url);
      }
      
      
      return result;
   }
   
   private final static byte allowedCodes[] = 
      { 10, 13, 9 };
      
   private boolean streamIsText(URL url)
   {
      boolean result;
      try
      {
         InputStream istm;
         int         bytesRead;
         result = true;
         istm = new BufferedInputStream(url.openConnection().getInputStream());
         // read in the first buffer
         try
         {
            // Only one read is made. An empty stream returns -1, the loop is skipped, and the file
            // counts as text.
            bytesRead = istm.read(buffer);
         }
         finally
         {
            istm.close();
         }
         // loop through the checking each character and seeing if a 
         // binary code is in it.
         for (int i = 0; i < bytesRead; i++)
         {
            if (isBinaryValue(buffer[i]))
            {
               result = false;
               break;
            }
         }
      }
      catch (IOException e)
      {
         result = false;
      }
      return result;
   }

   /**
    * Bytes are signed, so values 128..255 are negative, fall outside 32..126 and count as binary.
    */
   private boolean isBinaryValue(byte b)
   {
      if (b >= smallestASCIICode && b <= largestASCIICode)
         return false;
      else
      {
         for (int i = 0; i < allowedCodes.length; i++)
            if (b == allowedCodes[i])
               return false;
         return true;
      }
   }
   
   /**
    * Updates the checksum of a binary file based off the entire contents
    * of the file.
    * @param istm the InputStream that contains the binary file.
    * @param close Set to true to close the input stream and false
    * to not close the input stream.
    */
   public void calcBinaryFile(InputStream istm, boolean close)
   {
      int bytesRead;
      reset();
      try
      {
         try
         {
            while ((bytesRead = istm.read(buffer)) != -1)
            {
               chksum.update(buffer, 0, bytesRead);
            }
         }
         finally
         {
            if (close)
               istm.close();
         }
      }
      catch (IOException e)
      {
         // ignore stream errors and reset counter.
         reset();
      }
   }

	/**
	 * Entries are classified by extension only, with no sniffing. Each per-entry calculation
	 * resets chksum, so every entry gets its own value. Streams are passed with close false, so
	 * the zip stays open between entries.
	 */
	private void calcTestZipFile(URL url)
	{
      int iStrNum;
      InputStream istm;
      ZipInputStream zstm;
      ZipEntry entry;
      boolean isText;
      ArrayList fileCRCList = new ArrayList();
      
      try
      {
         URLConnection conn = url.openConnection();
         conn.connect();
         istm = conn.getInputStream();
         zstm = new ZipInputStream(istm);
         try
         {
            StringBuffer sValues = new StringBuffer();
            while ((entry = zstm.getNextEntry()) != null)
            {
            
            	// Determine if the file is text or binary by looking
            	// at the file extension
            	
            	String entryName = entry.getName().toLowerCase();
            	isText = false;
            	for (int iExtNum = 0; iExtNum < TEXT_EXTENSIONS.length; ++iExtNum)
            	{
            		if (entryName.endsWith(TEXT_EXTENSIONS[iExtNum]))
            		{
            			isText = true;
            			break;
            		}
            	}
            	
            	// Update chksum for this entry.
            	// ZipInputStream has a unique concept of EOF for each file
            	// in the zip file, so we don't have to worry about bytesRead.
            	if(isText)
            	{ // Text file
               	calcTextFile(zstm, false, false);
            	}
            	else
            	{ // Binary file
               	calcBinaryFile(zstm, false);
            	}
            	
            	// Add filename and CRC value to string buffer
            	sValues.setLength(0);
            	sValues.append(entry.getName());
            	sValues.append("*");
            	sValues.append(Long.toString(chksum.getValue()));
            	// A copy is taken because sValues is reused for the next entry.
            	fileCRCList.add(sValues.substring(0, sValues.length()));
            }
         }
         finally
         {
            zstm.close();
            istm.close();
         }
         
         // Sort the list of strings.
         Collections.sort(fileCRCList);
         
         // For each sorted string, add the filename and CRC value
         // into the chksum object.
         chksum.reset();
         for(iStrNum = 0; iStrNum < fileCRCList.size(); ++iStrNum)
				chksum.update((String) fileCRCList.get(iStrNum));
      }
      catch (IOException e)
      {
         // Stream Errors return what ever we've read to this point.
      }
   }
}
