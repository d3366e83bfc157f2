package gov.va.med.hds.cd.mum.utils;

/**
 * Marker interface implemented by an application to ignore.
 */
public interface IIgnoreApplication
{

}
