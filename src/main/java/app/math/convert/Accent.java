/*
 * Maps a single accent character to one of the accent names declared here as string constants; the
 * layout converter uses those names to choose between overline nodes and general accent nodes.
 */
package app.math.convert;

public class Accent {



   /**
    * NodeConverter.convertAccent compares these values in a string switch, and BAR is not among
    * the names that accentName returns.
    */
   public  static final String OVERLINE="overline";
   public  static final String DOUBLE_OVERLINE="double_overline";
   public   static final String BAR="bar";
   public   static final String TILDE="tilde";
   public static final String WIDETILDE="widetilde";
   public   static final String HAT="hat";
   public   static final String LEFTARROW="leftarrow";
   public   static final String VEC="vec";
   public   static final String LEFTRIGHTARROW="leftrightarrow";
   public   static final String LEFTHARPOONUP="leftharpoonup";
   public   static final String RIGHTHARPOONUP="rightharpoonup";
   public   static final String DOT="dot";
   public   static final String DDOT="ddot";
   public   static final String CHECK="check";


  /**
   * Resolves the name through a fixed switch over twelve listed characters, so the result is never
   * null.
   */
  public static String accentName(char accentChar) {
    String accent;
    switch (accentChar) {
    case '\u0307':
      accent = Accent.DOT;
      break;

    case '\u0308':
      accent = Accent.DDOT;
      break;

    case '\u033f':
      accent = Accent.DOUBLE_OVERLINE;
      break;

    case '\u0302':
      accent = Accent.HAT;
      break;

    case '\u20d6':

      accent = Accent.LEFTARROW;
      break;

    case '\u20d0':

      accent = Accent.LEFTHARPOONUP;
      break;

    case '\u20e1':

      accent = Accent.LEFTRIGHTARROW;
      break;

    case '\u20d1':

      accent = Accent.RIGHTHARPOONUP;
      break;

    case '\u223c':

      accent = Accent.TILDE;
      break;

    case '\u20d7':

      accent = Accent.VEC;
      break;

    case '\u030c':

      accent = Accent.CHECK;
      break;

    case '\u0303':

      accent = Accent.WIDETILDE;
      break;

    // Any unlisted character, including an ordinary letter, yields OVERLINE, so an unknown accent
    // is drawn downstream as a single overline.
    default:
      accent = Accent.OVERLINE;

    }
    return accent;
  }



}
