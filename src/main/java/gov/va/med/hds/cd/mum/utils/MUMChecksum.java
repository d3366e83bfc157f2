/*
 * Wraps Adler32 as a Checksum and adds string and long input. Each character is fed as its
 * Character.getNumericValue result, and a long is fed as its decimal text. A fresh or reset state,
 * where Adler32 reads 1, is reported as 0.
 */
package gov.va.med.hds.cd.mum.utils;

import java.util.zip.Adler32;
import java.util.zip.Checksum;

public class MUMChecksum implements Checksum
{
   private Checksum parent;
   
   public MUMChecksum()
   {
      super();
      parent = new Adler32();
   }
            
   public void update(int b)
   {
      parent.update(b);
   }    
   
   public void update(long b)
   {
      update(Long.toString(b));
   }
   
   public void update(byte[] b, int off, int len)
   {
      parent.update(b,off,len);
   }
   
   public long getValue()
   {
      if (parent.getValue()==1)
   		return 0;
      else
   		return parent.getValue();
   }
   
   public void reset()
   {
      parent.reset();
   }
   
   public void update(String s)
   {
       for (int i = 0; i < s.length(); i++)
       {
           // Characters with no numeric value, such as '*' or '.', all give -1 and so feed the
           // same byte. Letters give 10 to 35 in either case, so "A" and "a" add the same value.
           parent.update(Character.getNumericValue(s.charAt(i)));
       }
   }
}
