package gov.va.med.hds.cd.mum.update;

/**
 * The factory to retrieve the update manager (IUpdateManager) and the
 * update notifier (IUpdateNotifier).  It also provides a mechanism to
 * assign the instances to be returned.
 */
public class UpdateManagerFactory
{
  /**
   * Null means each call creates a new instance. Once assigned, every call returns that same
   * instance until it is reassigned.
   */
  private static IUpdateManager manager = null;
  private static IUpdateNotifier notifier = null;

    /**
     * Returns the assigned update manager, or a new one if none is assigned.
     * @return an instance of IUpdateManager.
     */
    public static IUpdateManager newUpdateManager()
    {
        if (manager == null)
            return new UpdateManager();
        else
            return manager;
    }
    
    /**
     * Assigns the IUpdateManager object returned by newUpdateManager().
     * @param updateManager the object to return.
     */
    public static void assignUpdateManager(IUpdateManager updateManager)
    {
      manager = updateManager;
    }
    
    /**
     * Same rule as newUpdateManager; beginUpdate uses this to show fatal messages.
     */
    public static IUpdateNotifier newUpdateNotifier()
    {
        if (notifier == null)
            return new UpdateNotifier();
        else
            return notifier;
    }

    /**
     * Assigns the IUpdateNotifier object returned by newUpdateNotifier().
     * @param updateNotifier the object to return.
     */
    public static void assignUpdateNotifier(IUpdateNotifier updateNotifier)
    {
      notifier = updateNotifier;
    }

   
}
