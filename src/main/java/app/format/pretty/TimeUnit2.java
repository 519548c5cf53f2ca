package app.format.pretty;

/**
 * An interface representing objects capable of performing {@link c6.a_2} calculation.
 */
public interface TimeUnit2
{

   /**
    * Get the maximum quantity of this unit before a larger unit applies, or zero if it is to be derived from the
    * next unit.
    */
   public abstract long getMillisPerUnit();

   /**
    * Get the number of milliseconds in one unit of this instance.
    */
   public abstract long getMaxMillis();
}
