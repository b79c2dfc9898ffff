/*
 * Reads a whole text file into one String, joining its lines with the platform line separator, so
 * no trailing line break is kept. FileNotFoundException comes from opening the reader, before the
 * try, so nothing is left open then; closing the Scanner closes the reader. The file length only
 * sizes the builder.
 */
package com.ralbetix.ecv.sdk.player;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Scanner;

final class FileUtils {
    public static String readFile(File file) throws FileNotFoundException {
        StringBuilder builder = new StringBuilder((int) file.length());
        Scanner scanner = new Scanner(new BufferedReader(new FileReader(file)));
        String lineSep = System.getProperty("line.separator");

        try {
            if (scanner.hasNextLine()) {
                builder.append(scanner.nextLine());
            }

            while (scanner.hasNextLine()) {
                builder.append(lineSep + scanner.nextLine());
            }

            return builder.toString();
        } finally {
            scanner.close();
        }
    }
}
