/*
 * Turns bracketed smiley codes in text into inline images, and maps codes to drawable resources.
 * Two table pairs drive it, each paired by index: the small set (SMILEY_TEXTS/SMILEY_RESIDS) and
 * the big set (SMILEY_TEXTS_BIG/SMILEY_RESIDS_BIG). The static initializer calls init(), which
 * builds from each pair a code-to-resource map and a regex that matches any one code. The replace
 * methods and the lookup methods all read those four static fields. replace and replaceMiddle scan
 * only with the small pattern, so big codes are reached only through getExpressionBigName and
 * getExpressionBigRes.
 */
package com.ralneria.zz.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.ralneria.zz.R;
import com.ralneria.zz.ZZApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmileyParser {
	
	
	/**
	 * Filler that getExpressionName and getExpressionBigName append once their table runs out of
	 * codes.
	 */
	public static String NULL_EXPRESSION = "";
	/**
	 * Name that getExpressionRes and getExpressionBigRes map to R.drawable.delete_expression
	 * instead of a smiley.
	 */
	public static String DELETE_EXPRESSION = "delete_expression";
	
    /**
     * Keys are exactly the SMILEY_TEXTS entries, so any text mPattern matches is a key here.
     */
    private static HashMap<String, Integer> mSmileyToRes;
    private static Pattern mPattern;
    
    /**
     * Same map and pattern pair for the big set; no small code occurs inside a big code, so
     * neither pattern matches the other set's codes.
     */
    private static HashMap<String, Integer> mSmileyToBigRes;
    private static Pattern mPatternBig;
    
    /**
     * Entry i is the drawable for SMILEY_TEXTS[i], and both arrays hold 70 entries; a new code
     * must go in at the same index in both, or buildSmileyToRes throws on the length check.
     */
    private static final int[] SMILEY_RESIDS = new int[] {
        R.drawable.es_01_deyi,
        R.drawable.es_02_shuang,
        R.drawable.es_03_jingya,
        R.drawable.es_04_ku,
        R.drawable.es_05_leimu,
        R.drawable.es_06_heixian,
        R.drawable.es_07_zhayan,
        
        R.drawable.es_08_jianxiao,
        R.drawable.es_09_jingkong,
        R.drawable.es_10_beicui,
        R.drawable.es_11_yinmou,
        R.drawable.es_12_heihei,
        R.drawable.es_13_chihan,
        R.drawable.es_14_jiao,
        
		R.drawable.es_15_jingxia,
		R.drawable.es_16_jiujie,
		R.drawable.es_17_shengqi,
		R.drawable.es_18_xiao,
		R.drawable.es_19_yiwen,
		R.drawable.es_20_yun,
		R.drawable.es_21__bishi,
		
		R.drawable.es_22_bushuang,
		R.drawable.es_23_buyue,
		R.drawable.es_24_haokun,
		R.drawable.es_25_wabikong,
		R.drawable.es_26_yan,
		R.drawable.es_27_jushou,
		R.drawable.es_28_sikao,
		
        R.drawable.es_29_wen,
        R.drawable.es_30_zhengyi,
        R.drawable.es_31_xihuan,
        R.drawable.es_32_shanliang,
        R.drawable.es_33_fendou,
        R.drawable.es_34_guzhang,
        R.drawable.es_35_zan,
        
        R.drawable.es_36_cai,
        R.drawable.es_37_ye,
        R.drawable.es_38_hepin,
        R.drawable.es_39_aixin,
        R.drawable.es_40_xinsui,
        
        R.drawable.bq00,
        R.drawable.bq01,
        R.drawable.bq02,
        R.drawable.bq03,
        R.drawable.bq04,
        R.drawable.bq05,
        R.drawable.bq06,
        R.drawable.bq07,
        R.drawable.bq08,
        R.drawable.bq09,
        R.drawable.bq10,
        R.drawable.bq11,
        R.drawable.bq12,
        R.drawable.bq13,
        R.drawable.bq14,
        R.drawable.bq15,
        R.drawable.bq16,
        R.drawable.bq17,
        R.drawable.bq18,
        R.drawable.bq19,
        R.drawable.bq20,
        R.drawable.bq21,
        R.drawable.bq22,
        R.drawable.bq23,
        R.drawable.bq24,
        R.drawable.bq25,
        R.drawable.bq26,
        R.drawable.bq27,
        R.drawable.bq28,
        R.drawable.bq29
        
    };
    
    /**
     * This order is the order getExpressionName returns, and the index that replace(int, float)
     * takes.
     */
    private static final String[] SMILEY_TEXTS = new String[] {
    	"[得意]",
		"[爽]",
		"[惊讶]",
		"[哭]",
		"[泪目]",
		"[黑线]",
		"[眨眼]",
		
		"[奸笑]",
		"[惊恐]",
		"[悲催]",
		"[阴谋]",
		"[嘿嘿]",
		"[痴汉]",
		"[叫]",
		
        "[惊吓]",
        "[纠结]",
        "[生气]",
        "[笑]",
        "[疑问]",
        "[晕]",
        "[鄙视]",
        
        "[不爽]",
        "[不悦]",
        "[好困]",
        "[挖鼻孔]",
        "[烟]",
        "[举手]",
        "[思考]",
        
        "[吻]",
        "[正义]",
        "[喜欢]",
        "[闪亮]",
        "[奋斗]",
        "[鼓掌]",
        "[赞]",
        
        "[踩]",
        "[耶]",
        "[和平]",
        "[爱心]",
        "[心碎]",
        "[bq00]",
        "[bq01]",
        "[bq02]",
        "[bq03]",
        "[bq04]",
        "[bq05]",
        "[bq06]",
        "[bq07]",
        "[bq08]",
        "[bq09]",
        "[bq10]",
        "[bq11]",
        "[bq12]",
        "[bq13]",
        "[bq14]",
        "[bq15]",
        "[bq16]",
        "[bq17]",
        "[bq18]",
        "[bq19]",
        "[bq20]",
        "[bq21]",
        "[bq22]",
        "[bq23]",
        "[bq24]",
        "[bq25]",
        "[bq26]",
        "[bq27]",
        "[bq28]",
        "[bq29]"
    };
    
    /**
     * Parallel by index to SMILEY_TEXTS_BIG, 24 entries each; buildSmileyToBigRes checks that the
     * lengths match.
     */
    private static final int[] SMILEY_RESIDS_BIG = new int[] {
        R.drawable.eb_01_hi,
        R.drawable.eb_02_shanliang,
        R.drawable.eb_03_xiadao,
        R.drawable.eb_04_haipa,
        R.drawable.eb_05_daku,
        R.drawable.eb_06_weiqu,
        R.drawable.eb_07_xihuan,
        
        R.drawable.eb_08_yun,
        R.drawable.eb_09_haoqi,
        R.drawable.eb_10_zaoan,
        R.drawable.eb_11_xizao,
        R.drawable.eb_12_xingfen,
        R.drawable.eb_13_linggan,
        R.drawable.eb_14_yihuo,
        
		R.drawable.eb_15_jianjiao,
		R.drawable.eb_16_chijing,
		R.drawable.eb_17_huoda,
		R.drawable.eb_18_zhuai,
		R.drawable.eb_19_ku,
		R.drawable.eb_20_luomo,
		R.drawable.eb_21_fahuo,
		
        R.drawable.eb_22_weixie,
        R.drawable.eb_23_heihei,
        R.drawable.eb_24_huomai,
    };
    
    private static final String[] SMILEY_TEXTS_BIG = new String[] {
    	"[贴纸/Hi]",
		"[贴纸/闪亮]",
		"[贴纸/吓到]",
		"[贴纸/害怕]",
		"[贴纸/大哭]",
		"[贴纸/委屈]",
		"[贴纸/喜欢]",
		
		"[贴纸/晕]",
		"[贴纸/好奇]",
		"[贴纸/早安]",
		"[贴纸/洗澡]",
		"[贴纸/兴奋]",
		"[贴纸/灵感]",
		"[贴纸/疑惑]",
		
        "[贴纸/尖叫]",
        "[贴纸/吃惊]",
        "[贴纸/火大]",
        "[贴纸/拽]",
        "[贴纸/哭]",
        "[贴纸/落寞]",
        "[贴纸/发火]",
        
        "[贴纸/威胁]",
        "[贴纸/嘿嘿]",
        "[贴纸/活埋]"
    };
    
    static {
      // Runs before any static method can use the maps or patterns; a length mismatch thrown here
      // surfaces as ExceptionInInitializerError on first use of the class.
      init();
    }

    private SmileyParser() {
    }

    /**
     * Reassigns all four lookup fields from the constant arrays; the shown code never writes to
     * those arrays, so calling this again yields equal maps and patterns.
     */
    public static  void init(){
      mSmileyToRes = buildSmileyToRes();
      mPattern     = buildPattern();
      
      mSmileyToBigRes = buildSmileyToBigRes();
      mPatternBig = buildBigPattern();
    }
    
    private static  HashMap<String, Integer> buildSmileyToRes() {
      // Guards the index pairing below; without it, a shorter resource array would throw
      // ArrayIndexOutOfBoundsException partway through, or leave codes unmapped.
      if (SMILEY_RESIDS.length != SMILEY_TEXTS.length) {
        throw new IllegalStateException("Smiley resource ID/text mismatch");
      }
      HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(SMILEY_TEXTS.length);
      for (int i = 0; i < SMILEY_TEXTS.length; i++) {
        // A repeated code would keep only its last resource, because put overwrites.
        smileyToRes.put(SMILEY_TEXTS[i], SMILEY_RESIDS[i]);
      }
      return smileyToRes;
    }
    
    private static  Pattern buildPattern() {
      // Set up the smiley pattern
      StringBuilder patternString = new StringBuilder(SMILEY_TEXTS.length * 3);
     
      patternString.append('(');
      for (String s : SMILEY_TEXTS) {
        // Quoting makes '[' and ']' match literally; unquoted, "[赞]" would be read as a character
        // class matching one character.
        patternString.append(Pattern.quote(s));
        patternString.append('|');
      }
      // Replace the extra '|' with a ')'
      patternString.replace(patternString.length() - 1, patternString.length(), ")");

      // Produces one capturing group of quoted alternatives, so group() returns the whole matched
      // code, which is exactly a map key.
      return Pattern.compile(patternString.toString());
    }

    /**
     * Mirrors buildSmileyToRes for the big table, with the same length guard.
     */
    private static  HashMap<String, Integer> buildSmileyToBigRes() {
        if (SMILEY_RESIDS_BIG.length != SMILEY_TEXTS_BIG.length) {
          throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(SMILEY_TEXTS_BIG.length);
        for (int i = 0; i < SMILEY_TEXTS_BIG.length; i++) {
          smileyToRes.put(SMILEY_TEXTS_BIG[i], SMILEY_RESIDS_BIG[i]);
        }
        return smileyToRes;
      }
      
      private static  Pattern buildBigPattern() {
        // Set up the smiley pattern
        StringBuilder patternString = new StringBuilder(SMILEY_TEXTS_BIG.length * 3);
       
        patternString.append('(');
        for (String s : SMILEY_TEXTS_BIG) {
          patternString.append(Pattern.quote(s));
          patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
      }
      
      /**
       * Returns a copy of text with an ImageSpan laid over each small code. The code characters
       * stay in place, so length and indices match the input.
       */
      public static  CharSequence replace(CharSequence text, float textSize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
          int resId = -1;
          try {
        	// A find() hit is always one of the map's keys, so the unboxing here gets a value.
        	resId = mSmileyToRes.get(matcher.group());
        	// Each match loads its own drawable, so setting bounds on one does not resize the
        	// others.
        	Drawable drawable = ZZApplication.getContext().getResources().getDrawable(resId);
        	
        	if(drawable != null){
        		Rect rect = drawable.getBounds();
        		// Makes a square 1.35 times textSize at the current left/top; e.g. textSize 20f
        		// gives 27 by 27 px, and the int casts drop any fraction.
        		drawable.setBounds(rect.left, rect.top, (int)(rect.left + textSize * 1.35), (int)(rect.top + textSize * 1.35));
        	}
           
        	// ALIGN_BOTTOM lines the image up with the bottom of the line rather than the
        	// baseline.
        	builder.setSpan(new ImageSpan(drawable,
                ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
          }catch(OutOfMemoryError e){
        	// Stops scanning; spans already set for earlier matches stay, and the partly converted
        	// builder is returned.
        	System.gc();
        	break;
          } catch (Exception e) {
			// Any other failure skips only this match, and the loop continues with the next one.
			e.printStackTrace();
		}
        }
        return builder;
      }
      
      /**
       * Same scan and sizing as replace, but the image sits on the baseline via ALIGN_BASELINE.
       * Only OutOfMemoryError and StackOverflowError are caught here, so other exceptions reach
       * the caller.
       */
      public static  CharSequence replaceMiddle(CharSequence text, float textSize) {
          SpannableStringBuilder builder = new SpannableStringBuilder(text);

          Matcher matcher = mPattern.matcher(text);
          while (matcher.find()) {
            int resId = -1;
            try {
            	
              resId = mSmileyToRes.get(matcher.group());
              Drawable drawable = ZZApplication.getContext().getResources().getDrawable(resId);
              Rect rect = drawable.getBounds();
          	  drawable.setBounds(rect.left, rect.top, (int)(rect.left + textSize * 1.35), (int)(rect.top + textSize * 1.35));
              builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), matcher.start(), matcher.end(),
                  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);    
            }catch(OutOfMemoryError e){
              	System.gc();
            	break;
            }catch(StackOverflowError e){
          	  e.printStackTrace();
            }
          }
          return builder;
        }
    
    /**
     * Renders the code at table index smileyId; an index outside 0..69 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static  CharSequence replace(int smileyId, float textSize) {
      String smiley = SMILEY_TEXTS[smileyId];
      return replace(smiley, textSize);
    }
    
    /**
     * find() searches anywhere in key, so "hi [赞]!" counts as containing a code; big codes give
     * false.
     */
    public static  boolean containsKey(String key) {
      Matcher matcher = mPattern.matcher(key);
      if (!matcher.find()) {
        return false;
      }
      return true;
    }
    
    /**
     * Always returns getSum entries: codes in table order, then NULL_EXPRESSION fillers. For
     * example, getSum 75 gives 70 codes and 5 fillers, and zero or a negative value gives an empty
     * list.
     */
    public static  List<String> getExpressionName(int getSum) {
        List<String> reslist=new ArrayList<String>();
        for(int i=0;i<getSum;i++)
        {
          if(i<SMILEY_TEXTS.length)
            reslist.add(SMILEY_TEXTS[i]);
            else
            reslist.add(NULL_EXPRESSION);
        }
            return reslist;
      }
      
    /**
     * Resolves the first small code found anywhere in the name, so "x[赞]" resolves like "[赞]". Any
     * other name that is not DELETE_EXPRESSION yields -1; the initial 0 is overwritten on every
     * path.
     */
    public static  int getExpressionRes(String expressionname){
    	int res = 0;
    	Matcher matcher = mPattern.matcher(expressionname);
    	if(matcher.find()){
    		res = mSmileyToRes.get(matcher.group());
    	}else{
    		if(expressionname.equals(DELETE_EXPRESSION)){
    			res = R.drawable.delete_expression;
    		}else{
    			System.out.print("Smiley resource ID/text mismatch");
    			res = -1;
    		}
		}
    	return res;
    }
    
    /**
     * Same padding rule as getExpressionName, over the 24 big codes.
     */
    public static  List<String> getExpressionBigName(int getSum) {
        List<String> reslist=new ArrayList<String>();
        for(int i=0;i<getSum;i++){
          if(i<SMILEY_TEXTS_BIG.length)
            reslist.add(SMILEY_TEXTS_BIG[i]);
          else
            reslist.add(NULL_EXPRESSION);
        }
        return reslist;
      }
      
    /**
     * Big-table twin of getExpressionRes; a small code is not found here and yields -1.
     */
    public static  int getExpressionBigRes(String expressionname){
    	int res = 0;
    	Matcher matcher = mPatternBig.matcher(expressionname);
    	if(matcher.find()){
    		res = mSmileyToBigRes.get(matcher.group());
    	}else{
    		if(expressionname.equals(DELETE_EXPRESSION)){
    			res = R.drawable.delete_expression;
    		}else{
    			System.out.print("Smiley resource ID/text mismatch");
    			res = -1;
    		}
		}
    	
    	return res;
    }
}
