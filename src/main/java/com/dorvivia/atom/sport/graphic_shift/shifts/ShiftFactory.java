/*
 * Maps a pattern name to a new ShiftPattern, passing the stored Context only to the PersonalShift
 * variants.
 */
package com.dorvivia.atom.sport.graphic_shift.shifts;

import android.content.Context;

import com.dorvivia.atom.sport.graphic_shift.ShiftPattern;

public class ShiftFactory {

   /**
    * Holds the last pattern built; an unrecognised name leaves it unchanged, so getShift returns
    * the previous result, or null before any match.
    */
   ShiftPattern shift;
   Context context;

   public ShiftFactory(Context cont){
      context = cont;
   }

   /**
    * Each call creates a new object; "Personal" reads its saved rows synchronously while being
    * constructed.
    */
   public ShiftPattern getShift(String shiftName){
      if (shiftName.equals("ZAES")){
         shift = new ZaesShift();
      }else if (shiftName.equals("YUAES")){
         shift = new YuaesShift();
      }else if (shiftName.equals("KAES")){
         shift = new KaesShift();
      }else if (shiftName.equals("ZTES")){
         shift = new ZtesShift();
      }else if (shiftName.equals("RAES")){
         shift = new RaesShift();
      }else if (shiftName.equals("ROSTAES")){
         shift = new RostaesShift();
      }else if (shiftName.equals("HAES")){
         shift = new HaesShift();
      }else if (shiftName.equals("BUILD")){
         shift = new PersonalShift(context, "BUILD");
      }else if (shiftName.equals("Personal")){
         shift = new PersonalShift(context);
      }else if (shiftName.equals("NVAES")){
         shift = new NvaesShift();
      }
      return shift;
   }

}
