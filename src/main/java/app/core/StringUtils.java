/*
 * Null-tolerant helpers for character sequences: content equality, emptiness and blank tests,
 * length, and a tokenizer. split hands its work to splitInternal with no token limit and with runs
 * of separators collapsed, so it never yields empty tokens. splitInternal has one scanning loop
 * per separator mode (whitespace, a single character, or any of several characters), each keeping
 * the same token state.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * 字符串工具类，提供常用的字符串判空、比较和分割操作。
 */
public abstract class StringUtils
{
    /** 空字符串数组常量 */
    public static final String[] EMPTY_ARRAY = new String[0];

    /** 判断两个字符序列内容是否相同 */
    public static boolean contentEquals(CharSequence first, CharSequence second)
    {
        // Identity also covers two nulls, which count as equal.
        if (first == second)
        {
            return true;
        }
        if ((first == null) || (second == null))
        {
            return false;
        }
        int n = first.length();
        if (n != second.length())
        {
            return false;
        }
        // Two Strings use String.equals; otherwise characters are compared one by one, so a
        // StringBuilder holding "ab" equals the String "ab".
        if ((first instanceof String) && (second instanceof String))
        {
            return first.equals(second);
        }
        for (int i = 0; i < n; i++)
        {
            if (first.charAt(i) != second.charAt(i))
            {
                return false;
            }
        }
        return true;
    }

    /** 判断字符序列是否为空白（仅含空白字符） */
    public static boolean isBlank(CharSequence str)
    {
        // null and "" count as blank, so does "  \t"; " a " does not.
        int n = length(str);
        if (n == 0)
        {
            return true;
        }
        for (int i = 0; i < n; i++)
        {
            if (!Character.isWhitespace(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /** 判断字符序列是否为空（null 或长度为 0） */
    public static boolean isEmpty(CharSequence str)
    {
        return (str == null) || (str.length() == 0);
    }

    /** 判断字符序列是否非空 */
    public static boolean isNotEmpty(CharSequence str)
    {
        return !isEmpty(str);
    }

    /** 返回字符序列的长度，null 返回 0 */
    public static int length(CharSequence str)
    {
        return str == null ? 0 : str.length();
    }

    /** 按指定分隔符分割字符串，分隔符为 null 时按空白字符分割 */
    public static String[] split(String str, String separatorChars)
    {
        // Examples: "a,,b" with "," gives [a, b]; " a  b " with null gives [a, b]; with ",;"
        // either character splits; "" gives an empty array and null gives null.
        return splitInternal(str, separatorChars, -1, false);
    }

    /**
     * max caps the token count (-1 means no cap) and preserveAllTokens keeps empty tokens between
     * adjacent separators.
     */
    private static String[] splitInternal(String str, String separatorChars, int max, boolean preserveAllTokens)
    {
        if (str == null)
        {
            return null;
        }
        int len = str.length();
        if (len == 0)
        {
            return EMPTY_ARRAY;
        }
        List<String> list = new ArrayList<>();
        // i-当前位置，start-当前子串起始位置，match-当前子串是否有内容，lastMatch-最后处理的是否为结束子串的分隔符，tokenNumber-下一个子串的序号
        int i = 0;
        int start = 0;
        boolean match = false;
        boolean lastMatch = false;
        int tokenNumber = 1;

        if (separatorChars == null)
        {
            // 使用空格分割
            while (i < len)
            {
                if (Character.isWhitespace(str.charAt(i)))
                {
                    // A token is emitted only if it holds characters, unless empty tokens are
                    // preserved.
                    if (match || preserveAllTokens)
                    {
                        lastMatch = true;
                        // When the cap is reached, i jumps to the end so the rest of the string
                        // becomes the last token; e.g. "a,b,c" with "," and max 2 gives [a, b,c].
                        if (tokenNumber++ == max)
                        {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    // start moves just past the separator; after a capped token it lands beyond
                    // len, which ends the loop.
                    start = ++i;
                }
                else
                {
                    lastMatch = false;
                    match = true;
                    i++;
                }
            }
        }
        else if (separatorChars.length() == 1)
        {
            // 使用单个字符作为分隔符
            char sep = separatorChars.charAt(0);
            while (i < len)
            {
                if (str.charAt(i) == sep)
                {
                    if (match || preserveAllTokens)
                    {
                        lastMatch = true;
                        if (tokenNumber++ == max)
                        {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                }
                else
                {
                    lastMatch = false;
                    match = true;
                    i++;
                }
            }
        }
        else
        {
            // 使用多个字符作为分隔符，任意一个字符即可作为分割点
            while (i < len)
            {
                if (separatorChars.indexOf(str.charAt(i)) >= 0)
                {
                    if (match || preserveAllTokens)
                    {
                        lastMatch = true;
                        if (tokenNumber++ == max)
                        {
                            i = len;
                            lastMatch = false;
                        }
                        list.add(str.substring(start, i));
                        match = false;
                    }
                    start = ++i;
                }
                else
                {
                    lastMatch = false;
                    match = true;
                    i++;
                }
            }
        }

        // 处理最后一段子串
        if (match || (preserveAllTokens && lastMatch))
        {
            list.add(str.substring(start, i));
        }
        // Passing the zero-length array makes toArray allocate a String array of the list's size.
        return list.toArray(EMPTY_ARRAY);
    }
}
