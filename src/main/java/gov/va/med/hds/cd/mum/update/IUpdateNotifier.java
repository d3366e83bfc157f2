/*
 * Reports a fatal error message, with or without a title.
 */
package gov.va.med.hds.cd.mum.update;

public interface IUpdateNotifier {
  void fatalErrorMessage(String message, String title);
  void fatalErrorMessage(String message);
}
