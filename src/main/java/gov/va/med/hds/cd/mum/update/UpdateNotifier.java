/*
 * Shows fatal update errors as modal Swing error dialogs with no parent window; the one-argument
 * form uses UPDATE_ABORTED_TITLE as its title.
 */
package gov.va.med.hds.cd.mum.update;

import javax.swing.JOptionPane;

public class UpdateNotifier
    implements IUpdateNotifier, IUpdateConstants
{
   protected UpdateNotifier()
   {
      super();
   }
   
   public void fatalErrorMessage(String message, String title)
   {
      JOptionPane.showMessageDialog(null, message, title,
            JOptionPane.ERROR_MESSAGE);
   }
   
   public void fatalErrorMessage(String message)
   {
      fatalErrorMessage(message, UPDATE_ABORTED_TITLE);
   }

}
