package vbx.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CommandExecuter {

    /*
    * Run the command and print its output; a failure is printed, not thrown
    * */
    public static void executeCmd(String cmd) {
        try {
            executeCmdThrows(cmd);
        } catch (Exception e) {
            System.out.println("Command failed: " + cmd + " (" + e + ")");
        }
    }

    /*
    * Run the command and print its output; throws when it cannot run or ends non-zero
    * */
    public static void executeCmdThrows(String cmd) throws IOException, InterruptedException {
        Process p = Runtime.getRuntime().exec(cmd);
        BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = out.readLine()) != null) {
            System.out.println(line);
        }
        int exit = p.waitFor();
        if (exit != 0) {
            throw new IOException(cmd + " ended with " + exit);
        }
    }
}
