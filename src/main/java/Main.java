/*
 * Runs BinMessageGen with the first command-line argument as the target language: csharp, java or
 * lua.
 */
import core.BinMessageGen;

import freemarker.template.TemplateException;

import java.io.IOException;

public class Main {
    public static void main(String args[]) throws IOException, TemplateException {
        BinMessageGen compiler = new BinMessageGen();
        compiler.run(args[0]);
    }
}
