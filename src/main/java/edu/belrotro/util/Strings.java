package edu.belrotro.util;

import java.io.File;

/**
 * String helpers for the shell and its programs.
 */
public class Strings
{
    private Strings() {}
    
    /**
     * Replaces every occurrence of from in s by to.
     */
    public static String replace(String s, String from, String to)
    {
        StringBuffer sb = new StringBuffer();
        
        int i = 0;
        
        for (int j = s.indexOf(from); j >= 0; j = s.indexOf(from, i))
        {
            sb.append(s.substring(i, j)).append(to);
            
            i = j + from.length();
        }
        
        return sb.append(s.substring(i)).toString();
    }
    
    /**
     * The last name of a path; the path itself when it has none, such as the root.
     */
    public static String crop(String path)
    {
        String name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
        
        return (name.length() == 0 ? path : name);
    }
    
    /**
     * A word's value as typed: quotes are removed, and outside quotes a backslash takes the next
     * character as it is. Inside quotes a backslash has no effect, as in CommandLineImpl.
     */
    public static String valueOf(String word)
    {
        StringBuffer sb = new StringBuffer();
        
        char in = ' ';
        
        for (int i = 0; i < word.length(); i++)
        {
            char c = word.charAt(i);
            
            if (in != ' ')
            {
                if (c == in) in = ' ';
                else sb.append(c);
            }
            else if (c == '"' || c == '\'')
                in = c;
            else if (c == '\\')
            {
                if (i + 1 < word.length()) sb.append(word.charAt(++i));
            }
            else
                sb.append(c);
        }
        
        return sb.toString();
    }
    
    /**
     * The names in as many columns as fit the width, at least space characters apart, each row
     * ending in a line break.
     */
    public static String format(String[] names, int width, int space)
    {
        int max = 0;
        
        for (int i = 0; i < names.length; i++)
            if (names[i].length() > max) max = names[i].length();
        
        int columns = Math.max(1, (width + space) / (max + space));
        
        StringBuffer sb = new StringBuffer();
        
        for (int i = 0; i < names.length; i++)
        {
            sb.append(names[i]);
            
            if ((i + 1) % columns == 0 || i + 1 == names.length)
                sb.append('\n');
            else
                for (int k = names[i].length(); k < max + space; k++) sb.append(' ');
        }
        
        return sb.toString();
    }
}
