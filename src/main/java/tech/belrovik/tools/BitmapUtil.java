/*
 * Helpers for bitmaps: load a bitmap from a file path, centre-crop a bitmap to a square, and
 * re-encode a bitmap at half resolution.
 */
package tech.belrovik.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtil {
	public static Bitmap getMapForSD(String filePath){
		return BitmapFactory.decodeFile(filePath);
	}
	/**
	 * Returns null for a null bitmap or an edge of 0 or less. Returns the input unchanged when
	 * either side is no longer than the edge.
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength){ 
	     if(bitmap == null || edgeLength <= 0){
	         return null;
	     }
	     Bitmap result = bitmap; 
	     int widthOrg = bitmap.getWidth(); 
	     int heightOrg = bitmap.getHeight(); 
	     // do nothing if the shorter edge is equal to or less than the expected edge length 
	     if(widthOrg > edgeLength && heightOrg > edgeLength){ 
	         // Scales the shorter side to edgeLength and keeps the aspect ratio, using integer
	         // arithmetic. For 800x600 with an edge of 300, longerEdge is 300*800/600 = 400, so
	         // the scaled size is 400x300.
	         int longerEdge = (int)(edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg));
	         int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
	         int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
	         // Set to null first, so a failed scale returns null rather than the input.
	         result=null;
	         Bitmap scaledBitmap;
	         try{ 
	             scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false); 
	         } catch(Exception e){ 
	              return result; 
	         } 
	         // center square scaled bitmap to edgeLength
	        int xTopLeft = (scaledWidth - edgeLength)/2;
	        int yTopLeft = (scaledHeight - edgeLength)/2;
	        try{ 
	            result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength); 
	            // createBitmap can return its source, so only a separate intermediate is recycled.
	            // The caller's input bitmap is never recycled.
	            if(result != scaledBitmap){
	                scaledBitmap.recycle();
	            }
	        } catch(Exception e){ 
	            result = null; 
	            } 
	    } 
	    return result; 
	}
	
	/**
	 * Encodes to JPEG at quality 100, then decodes with inSampleSize 2, which halves each side; a
	 * 1000x800 bitmap becomes about 500x400.
	 */
	public static Bitmap zipBitmap(Bitmap bitMap){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inSampleSize = 2;
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, newOpts);
	}

}
