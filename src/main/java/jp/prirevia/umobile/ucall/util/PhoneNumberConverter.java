/*
 * Turns a normalized PhoneNumber into the text to dial or to show. For a call it either strips
 * PREFIX or, when isUCall is set, rewrites the number through the ordered ConverterImpl table. For
 * the dial display it cuts the number into groups with the ordered SplitterImpl table and joins
 * them with spaces. Both tables are searched top to bottom, and the first pattern found decides.
 */
package jp.prirevia.umobile.ucall.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberConverter {


    public static String convertToCallNumber(PhoneNumber number, boolean isUCall) {
        String numText = number.getNumberText();
        // Without isUCall the number is dialed as is, except that one leading PREFIX is dropped.
        if (!isUCall) {
            if (numText.startsWith(CallUtils.PREFIX)) {
                numText = numText.substring(CallUtils.PREFIX.length());
            }
        } else {

            numText = ConverterImpl.convert(numText);

        }
        return numText;
    }

    public static String convertToHistoryDisplayNumber(PhoneNumber number) {
        String numText = number.getNumberText();
        if (numText.startsWith(CallUtils.PREFIX)) {
            numText = numText.substring(CallUtils.PREFIX.length());
        }
        return numText;
    }

    public static String convertToDialDisplayNumber(PhoneNumber number) {
        String[] numbers = splitPhoneNumber(number.getNumberText());
        return numbersToString(numbers);
    }


    private static String[] splitPhoneNumber(String phoneNumber) {

        return SplitterImpl.split(phoneNumber);
    }

    /**
     * Joins the groups with single spaces. The splitter returns at least one element in every
     * branch, so the result is never built from an empty array.
     */
    private static String numbersToString(String[] numbers) {
        String result = "";
        boolean first = true;
        for (String number : numbers) {
            if (!first) result += " ";
            result += number;
            first = false;
        }
        return result;
    }

    private static class ConverterImpl {
        /**
         * Only the first matching entry applies, so order matters. The first six keep the number
         * unchanged. The rest drop removeCount leading characters and prepend the prefix, e.g.
         * "+8190..." becomes "00638190..." and "0101234" becomes "00631234".
         */
        static ConvertPattern[] patterns = {
                //既に0063付きの場合は何もしない。
                new ConvertPattern("^" + CallUtils.PREFIX, "", 0),
                //1で始まる3桁の番号
                new ConvertPattern("^1..$", "", 0),
                //#で始まる5桁のコード
                new ConvertPattern("^#....$", "", 0),

                new ConvertPattern("^0120", "", 0),
                new ConvertPattern("^0800", "", 0),
                new ConvertPattern("^0570", "", 0),

                //184・186で始まる番号
                new ConvertPattern("^184", CallUtils.PREFIX, 0),
                new ConvertPattern("^186", CallUtils.PREFIX, 0),
                //+XXXXXX
                new ConvertPattern("^\\+", CallUtils.PREFIX, 1),
                new ConvertPattern("^010", CallUtils.PREFIX, 3),
        };

        /**
         * The patterns are found with find and anchored by ^, so they test the start of the
         * number. A 3-digit number starting with 1, such as "110", stays unchanged because ^1..$
         * matches first. When nothing matches, PREFIX is prepended, so "09012345678" becomes
         * "006309012345678".
         */
        public static String convert(String number) {
            for (ConvertPattern convertPattern : patterns) {
                Pattern pattern = Pattern.compile(convertPattern.pattern);
                Matcher matcher = pattern.matcher(number);
                if (matcher.find()) {
                    String newNumber = number;
                    // removeCount drops the leading characters the pattern matched, such as the +
                    // or the 010, before the prefix goes on.
                    if (convertPattern.removeCount > 0) {
                        newNumber = newNumber.substring(convertPattern.removeCount);
                    }
                    return convertPattern.prefix + newNumber;
                }
            }
            return CallUtils.PREFIX + number;
        }

        static class ConvertPattern {
            public String pattern;
            public String prefix;
            public int removeCount;

            public ConvertPattern(String pattern, String prefix,
                                  int removeCount) {
                super();
                this.pattern = pattern;
                this.prefix = prefix;
                this.removeCount = removeCount;
            }

        }

    }

    private static class SplitterImpl {
        /**
         * Each entry's splitPoints are the lengths of successive groups, and whatever is left
         * becomes the last group. Without a trailing $, the .{0,n} parts match any length, so only
         * the leading characters decide; ^0910$ alone needs an exact length. Order matters:
         * "030..." meets ^0.0 before ^03, and ^03 must come before ^0[1-9].
         */
        static SplitPattern[] patterns = {
                new SplitPattern("^\\+813.{0,8}", new int[]{4,3}),
                new SplitPattern("^\\+81[1-9][0-9].{0,8}", new int[]{5,4}),
                new SplitPattern("^0120.{0,6}", new int[]{4,3}),
                new SplitPattern("^0800.{0,6}", new int[]{4,3}),
                new SplitPattern("^0570.{0,6}", new int[]{4,3}),
                
                new SplitPattern("^0910$", new int[]{4}),

                new SplitPattern("^0990.{0,6}", new int[]{3,3}),

                new SplitPattern("^0.0.{0,8}", new int[]{3,4}),
                new SplitPattern("^03.{0,8}", new int[]{2,4}),
                new SplitPattern("^0[1-9].{0,8}", new int[]{3,3}),


        };

        public static String[] split(String phoneNumber) {
            for (SplitPattern splitPattern : patterns) {
                Pattern pattern = Pattern.compile(splitPattern.pattern);
                Matcher matcher = pattern.matcher(phoneNumber);
                if (matcher.find()) {
                    ArrayList<String> result = new ArrayList<String>();
                    String rest = phoneNumber;
                    for (int point : splitPattern.splitPoints) {
                        // When the rest fits in this group it ends the result, so no empty
                        // trailing group appears. For example, "0910" under points {4} yields just
                        // "0910".
                        if (rest.length() <= point) {
                            result.add(rest);
                            return result.toArray(new String[0]);
                        }
                        result.add(rest.substring(0, point));
                        rest = rest.substring(point, rest.length());
                    }
                    // Example: "09012345678" under {3,4} gives "090", "1234", then the rest
                    // "5678", and "+81312345678" under {4,3} gives "+813", "123", "45678".
                    result.add(rest);
                    return result.toArray(new String[0]);
                }
            }
            // A number that matches no pattern, such as "110", stays in one group.
            return new String[]{phoneNumber};
        }

        static class SplitPattern {
            public SplitPattern(String pattern, int[] splitPoints) {
                super();
                this.pattern = pattern;
                this.splitPoints = splitPoints;
            }

            String pattern;
            int[] splitPoints;
        }
    }


}
