/*
 * Helpers for splitting file paths on the platform separator, handling extensions, and scanning
 * text. getIndexOfAny finds the earliest of several characters and drives both
 * getTextBetweenSymbols, which finds a matching closing symbol while skipping quoted text, and
 * getNextWord, which cuts a word at the first entry of the shared Delimiters array.
 */
package BelveTor;

import java.io.File;

import javax.xml.ws.Holder;

public class StringFunction {
    public static String[] GetPathAsArray(String aPath) {
    	String Separator = File.separator;
    	// split takes a regex, so a backslash separator must be escaped by doubling it.
    	if (Separator.equals("\\")) Separator += Separator;
        return aPath.split(Separator);
    }
    
    public static String GetPathFromParent(String aPath, int aCountParent) {
        String [] Path = GetPathAsArray(aPath);
        // Keeps aCountParent+1 trailing parts, capped so the first part (empty for an absolute
        // path) is dropped; with '/' as separator "/a/b/c" splits to ["",a,b,c], and aCountParent
        // 1 yields "b/c".
        int IDParent = Math.min(Path.length -1,aCountParent + 1);    
        
        String Result = "";    
        for (int i = Path.length - IDParent; i < Path.length; i++ ) 
        	Result +=  Path[i] + File.separator;
    	if (Result.isEmpty()) Result = File.separator;
        // Strips the trailing separator; with no parts kept, this leaves an empty string.
        return Result.substring(0,Result.length()-File.separator.length());
    }
    
    public static String GetExtensionOfFile(String aFileName) {
        int from = aFileName.lastIndexOf(".");
        int Sep = aFileName.lastIndexOf(File.separator); 
        // A dot before the last separator belongs to a directory, so "d.x/f" has no extension.
        return from > -1 && Sep > from || from <= -1 ? "" : aFileName.substring(from+1); 
    }
    
    public static String ChangeExtension(String aFileName, String aNewExt) {
        int from = aFileName.lastIndexOf(".");
        int Sep = aFileName.lastIndexOf(File.separator); 
        return from > -1 && Sep > from || from <= -1 ? aFileName + "." + aNewExt : aFileName.substring(0, from) + "." + aNewExt; 
    }

    public static String AddExtension(String aFileName, String aExt) {
        int from = aFileName.lastIndexOf(".");
        int Sep = aFileName.lastIndexOf(File.separator); 
        return from > -1 && Sep > from || from <= -1 ? aFileName + "." + aExt : aFileName; 
    }
    
    public static String GetFileName(String aFilePath, boolean aGetExtension) {
        String[] Path = GetPathAsArray(aFilePath);    	

    	String name = Path[Path.length-1];
    	if (!aGetExtension) {
    		int from = name.lastIndexOf(".");
    		if (from > -1) name = name.substring(0,from);
    	}
    	return name;
    }
    
    public static String GetFirstParent(String aFilePath) {
    	String [] Path = GetPathAsArray(aFilePath);
    	// Returns the part just before the file name only when the path splits into at least three
    	// parts: "/a/b" gives "a", while "a/b" gives "".
    	int IDParent = Math.min(Path.length -1,2);
    	return Path.length - IDParent > 0 && IDParent != 1 ? Path[Path.length - IDParent] : "";
    }
    
    public static String stringBuild(String... pPieces) {
    	StringBuilder SB = new StringBuilder();
    	for (String Piece : pPieces) {
    		SB.append(Piece);
    	}
    	return SB.toString();
    }
    
    public static int getIndexOfAny(String pText, char[] pChars, int pFrom) {
    	String SearchedText = pText.substring(pFrom);
    	// The start value exceeds any index, so -1 is returned when no character is found;
    	// otherwise the earliest hit is shifted back by pFrom.
    	int min = SearchedText.length()+10;
    	for (int i = 0; i < pChars.length; i++) {
    		int cur = SearchedText.indexOf(pChars[i]);
    		if (cur != -1 && cur < min) min = cur;
    	}
    	return min <= SearchedText.length() ? min + pFrom : -1;
    }
    
    
    //Выбираем текст между <...>
    public static String getTextBetweenSymbols(String pInputText,char pOpenSymbol, char pCloseSymbol) throws Exception {
	   	int startparse = 0;
		int countinnopen = 0;
		int index = 0;
		char aDelimiter = 0;
	   	String res = "";
	   	// Input is taken to start just after an opening symbol: nested opens raise the depth and
	   	// the loop ends once a close drives it below zero; for "a<b>c>d" the depth goes 1, 0, -1
	   	// and "a<b>c" is returned.
	   	while (aDelimiter != pCloseSymbol || countinnopen >= 0) {
			index = getIndexOfAny(pInputText,new char[] {pOpenSymbol,pCloseSymbol,'"'},startparse);
			if (index > -1) {
				aDelimiter = pInputText.charAt(index);
				if (aDelimiter == pCloseSymbol) {			
					countinnopen--;
					startparse = index + 1;				
				} else {
					if (aDelimiter == pOpenSymbol) {
						countinnopen++;
						startparse = index + 1;									
					} else {
						// Quoted text is jumped over whole, so symbols inside quotes never change
						// the depth; an unclosed quote throws.
						if (aDelimiter == '\"') {	
							if (index == pInputText.length()-1) throw new Exception ("Не найден " + pCloseSymbol);			   
							int closingQuote = pInputText.indexOf('\"', index+1);
							if (closingQuote == -1) throw new Exception ("Не найден " + pCloseSymbol);
				   			startparse = closingQuote + 1;
				   		}
					} 					
				}
			} else throw new Exception (stringBuild("Синтаксическая ошибка. Отсутствует <",Character.toString(pCloseSymbol),">"));  				
	   	}
	   	// startparse-1 is the index of the matching close symbol.
	   	res = pInputText.substring(0,startparse-1);
	   	return res;
    }
	
    public static char[] Delimiters = new char[]{' ','.',',','!','@','#','$','%','^','&','*','(',')','{','}','[',']','/','*','-','+','=','\'','\"',':',';','<','>','\0','\n'};
    public static String getNextWord(String aCodeLine, Holder<Character> aDelimiter) {
		int index = getIndexOfAny(aCodeLine,Delimiters,0);
		String res = aCodeLine;
		// 0 marks that no delimiter was found, in which case the whole line is returned.
		aDelimiter.value = 0;
		if (index != -1) {			
			res = aCodeLine.substring(0,index);
			aDelimiter.value = aCodeLine.charAt(index);
			String s = aCodeLine.substring(index);
			if (aDelimiter.value == ' ') s = s.trim();
			// When the word is empty because the line begins with spaces followed by another
			// delimiter, that delimiter is reported instead: " +x" gives "" and '+'.
			if (s.length() != 0 && res.isEmpty() && aDelimiter.value == ' ' && charIsDelimiter(s.charAt(0))) {
				aDelimiter.value = s.charAt(0);
				s = s.substring(1).trim();									
			}									
		}
		return res;    	
    }
    
    static boolean charIsDelimiter(char aChar) {
    	for (int i=0; i<Delimiters.length; i++) {
    		if (Delimiters[i] == aChar) return true;
    	}
    	return false;
    }

}
