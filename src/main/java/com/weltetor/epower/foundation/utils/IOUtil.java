package com.weltetor.epower.foundation.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IOUtil {

    /**
     * Reads all bytes from a file into a byte array.
     */
    public static byte[] readAsByteArray(String filePath) throws IOException {
        return readAsByteArray(new File(filePath));
    }

    /**
     * Reads all bytes from a file into a byte array.
     */
    public static byte[] readAsByteArray(File file) throws IOException {
        FileInputStream fileInputStream = new FileInputStream(file);
        try {
            return readAsByteArray(fileInputStream);
        } finally {
            close(fileInputStream);
        }
    }

    /**
     * Reads all bytes from a input stream into a byte array. The given input stream is not closed by this method.
     */
    public static byte[] readAsByteArray(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            copy(inputStream, byteArrayOutputStream);
            return byteArrayOutputStream.toByteArray();
        } finally {
            close(byteArrayOutputStream);
        }
    }

    /**
     * Reads all characters from a file into a string.
     */
    public static String readAsString(String filePath) throws IOException {
        return readAsString(new File(filePath));
    }

    /**
     * Reads all characters from a file into a string.
     */
    public static String readAsString(File file) throws IOException {
        FileReader fileReader = new FileReader(file);
        try {
            return readAsString(fileReader);
        } finally {
            close(fileReader);
        }
    }

    /**
     * Reads all characters from a reader into a string. The given reader is not closed by this method.
     */
    public static String readAsString(Reader reader) throws IOException {
        StringWriter writer = new StringWriter();
        try {
            copy(reader, writer);
            return writer.toString();
        } finally {
            close(writer);
        }
    }

    public static long copy(Reader in, Writer out) throws IOException{
        long byte_count = 0;
        char[] buffer = new char[4096 * 2];
        int len;

        while ((len = in.read(buffer)) != -1){
            byte_count += len;
            out.write(buffer, 0, len);
        }

        return byte_count;
    }

    public static long copy(InputStream in, OutputStream out) throws IOException {
        long byte_count = 0;
        byte[] buffer = new byte[4096 * 2];
        int len;

        try {
            while ((len = in.read(buffer)) != -1 ){
                byte_count += len;
                out.write(buffer, 0, len);
            }
        } finally {
            out.flush();
        }

        return byte_count;
    }

    public static final void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {

            }
        }
    }

}
