package com.misabex.speedreader.library.FB2Reader;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FB2TextToString {

    private String bookText;

    private String resultText;

    public FB2TextToString(String _text) {
        this.bookText = _text;

        calculateResultText();
    }

    private void calculateResultText() {
    }

    /**
     * Reads an FB2 file in two passes: first to find the encoding declared in the XML header, then
     * again decoded with that charset. Returns null if no encoding is declared, the charset name
     * is unsupported, or reading fails.
     */
    public static String getText(String fullFileName) {
        String resultText = null;
        FileInputStream stream = null;

        try {
            stream = new FileInputStream(fullFileName);

            DataInputStream in = new DataInputStream(stream);
            BufferedReader buffer = new BufferedReader(new InputStreamReader(in));
            String strLine;
            String code = null;

            // Find the charset declared in the XML header
            while ((strLine = buffer.readLine()) != null) {
                // This pass decodes with the platform default charset, which is enough to read the
                // ASCII header. For encoding="windows-1251" the captured name is windows-1251. The
                // match is reluctant, so it ends at the name's own quote even when the root
                // element and its quoted attributes share the line.
                if (strLine.contains("encoding=\"")) {
                    Pattern pc = Pattern.compile("encoding=\"(.*?)\"");
                    Matcher mc = pc.matcher(strLine);

                    if (mc.find()) {
                        code = mc.group(1);
                        break;
                    }
                }
            }

            // Close the input stream
            buffer.close();

            if (code != null) {
                // The file is reopened because the first reader has already consumed and decoded
                // bytes with the wrong charset.
                stream = new FileInputStream(fullFileName);

                in = new DataInputStream(stream);

                buffer = new BufferedReader(new InputStreamReader(in, code));

                StringBuilder sb = new StringBuilder();
                while ((strLine = buffer.readLine()) != null) {
                    // readLine strips line terminators, so lines are joined with a space, which
                    // keeps the last word of a line apart from the first of the next.
                    sb.append(strLine).append(' ');
                }

                resultText = sb.toString();

                //Close the input stream
                buffer.close();

            } else throw new IOException();

            return resultText;
        } catch (IOException e) {//Catch exception if any
            e.printStackTrace();
        } finally {
            // Closes the stream that was open when reading stopped, e.g. on an unsupported
            // charset; closing one already closed does nothing.
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return resultText;
    }

    /**
     * Collects the contents of <p> elements, each followed by a space, after a leading space. For
     * "<p>a</p><p>b</p>" the result is " a b "; with no match it is " ". The match is reluctant,
     * so each paragraph ends at its own </p>.
     */
    public static String getAllMatches(String text) {
        StringBuilder m = new StringBuilder(" ");
        String patternString = "<p>(.*?)</p>";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            m.append(matcher.group(1));
            m.append(" ");
        }
        return m.toString();
    }
}
