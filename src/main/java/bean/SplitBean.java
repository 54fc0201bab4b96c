/*
 * Carries five string values as a serializable holder: two "reale" coordinates, two plain
 * coordinates and a position. All of them start as empty strings, and the five-argument
 * constructor fills every one.
 */
package bean;

import java.io.Serializable;

public class SplitBean implements Serializable {

	
       private static final long serialVersionUID = 1L;


       
       public SplitBean(){}
       public String valXreale="";
       public String valYreale="";
       public String valX= "";
       public String valY="";
       
       public String valPos="";
       
       /**
        * Arguments are positional: valPos is the last parameter even though it is set third, so
        * callers pass it after valY.
        */
       public SplitBean(String valXreale, String valYreale,String valX, String valY,String valPos){
    	   setValXreale(valXreale);
    	   setValYreale(valYreale);
    	   setValPos(valPos);
    	   setValX(valX);
    	   setValY(valY);    	   
       }
		public String getValXreale() {
			return valXreale;
		}
		public void setValXreale(String valXreale) {
			this.valXreale = valXreale;
		}
		public String getValYreale() {
			return valYreale;
		}
		public void setValYreale(String valYreale) {
			this.valYreale = valYreale;
		}
		public String getValX() {
			return valX;
		}
		public void setValX(String valX) {
			this.valX = valX;
		}
		public String getValY() {
			return valY;
		}
		public void setValY(String valY) {
			this.valY = valY;
		}
		public String getValPos() {
			return valPos;
		}
		public void setValPos(String valPos) {
			this.valPos = valPos;
		}       
       
		
       
		
}
