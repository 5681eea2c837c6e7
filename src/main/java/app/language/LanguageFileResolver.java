/*
 * Maps a locale's country and language codes to a language-pack file name, ignoring case. The
 * language code picks the file, and the country matters only for Chinese, where it splits
 * traditional and simplified. Any unmatched input falls back to the English file name.
 */
package app.language;

/**
 * 语言包解析类
 *
 */
public abstract class LanguageFileResolver {
    public static String languageUrl = "http://192.168.100.1:80/system/res/lang/en.bin";


    /**
     * 解析语言包地址
     */
    public static String resolveLanguageFile(String strCountry,String strLanguage){
        // This default is kept when no branch matches. For example, language "zh" with country
        // "US" fits neither Chinese branch and returns en.bin.
        String strFileName = "en.bin";
        Logger.log("XFDevInfo_V3","strCountry:"+strCountry+" strLanguage:"+strLanguage);
        // strLanguage must be non-null or toUpperCase throws. strCountry is read only once the
        // language is ZH, because && stops at a false left side.
        if("EN".equals(strLanguage.toUpperCase())){
            strFileName = "en.bin";
        }else if("ZH".equals(strLanguage.toUpperCase())&&"TW".equals(strCountry.toUpperCase())||
                "ZH".equals(strLanguage.toUpperCase())&&"HK".equals(strCountry.toUpperCase())||
                "ZH".equals(strLanguage.toUpperCase())&&"MO".equals(strCountry.toUpperCase())){
            // && binds tighter than ||, so each line is one language-and-country pair. For
            // example, ("tw","zh") upper-cases to TW and ZH and gives zh-TW.bin.
            strFileName = "zh-TW.bin";
        }else if("ZH".equals(strLanguage.toUpperCase())&&"CN".equals(strCountry.toUpperCase())||
                "ZH".equals(strLanguage.toUpperCase())&&"SG".equals(strCountry.toUpperCase())){
            strFileName = "zh-CN.bin";
        }else if("TH".equals(strLanguage.toUpperCase())){
            strFileName = "thai.bin";
        }else if("ES".equals(strLanguage.toUpperCase())){
            strFileName = "spanish.bin";
        }else if("RU".equals(strLanguage.toUpperCase())){
            strFileName = "russian.bin";
        }else if("PT".equals(strLanguage.toUpperCase())){
            strFileName = "portuguese.bin";
        }else if("PL".equals(strLanguage.toUpperCase())){
            strFileName = "polish.bin";
        }else if("KO".equals(strLanguage.toUpperCase())){
            strFileName = "korean.bin";
        }else if("JA".equals(strLanguage.toUpperCase())){
            strFileName = "jpn.bin";
        }else if("IT".equals(strLanguage.toUpperCase())){
            strFileName = "italian.bin";
        }else if("DE".equals(strLanguage.toUpperCase())){
            strFileName = "german.bin";
        }else if("FR".equals(strLanguage.toUpperCase())){
            strFileName = "franch.bin";
        }else if("NL".equals(strLanguage.toUpperCase())){
            strFileName = "dutch.bin";
        }

        return strFileName;

    }
}
