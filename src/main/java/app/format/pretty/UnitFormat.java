package app.format.pretty;

/**
 * An interface representing objects capable of performing formatted {@link c6.a_2} rendering.
 */
public interface UnitFormat
{
   /**
    * Gets the pattern to be used to format the given {@link c6.a_2}
    */
   public abstract String resolvePattern(c6.a_2 duration);

   /**
    * Format the {@link c6.a_2} with the given pattern
    */
   public abstract String formatWith(c6.a_2 duration, String pattern);
}
