/*
 * Replaces each input character with one picked pseudo-randomly from the first parameter string
 * that contains it, and keeps characters that none contain. Construction stores the mandatory
 * parm1 and then any non-null parm2 to parm4, in that order. transform asks substitute for each
 * parameter in turn and takes the first hit. calculateNewPosition turns a random int into an index
 * in that parameter, moving off the original position. The public factory draws from
 * java.util.Random below 9999999, while the package-private one takes any IntSupplier.
 */
package com.torbetix.products.datamasker.maskingfunction;

import static java.util.Objects.isNull;
import static java.util.Objects.requireNonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.IntSupplier;
import java.util.stream.Stream;

public final class Translaterand {
    private final List<String> parmList;
    private final IntSupplier randomNumberGenerator;

    public static Translaterand newTranslaterand(final String parm1, final String parm2, final String parm3, final String parm4) {
        final int BOUND = 9999999;
        final Random random = new Random();
        // nextInt(BOUND) yields 0 to 9999998 and is never negative, so the modulo in
        // calculateNewPosition always gives a valid index.
        final IntSupplier randomNumberGenerator = () -> random.nextInt(BOUND);
        return new Translaterand(parm1, parm2, parm3, parm4, randomNumberGenerator);
    }

    /**
     * The supplier must return non-negative values; a negative one makes the modulo negative and
     * charAt throws.
     */
    static Translaterand newTranslaterand(final String parm1, final String parm2, final String parm3, final String parm4, final IntSupplier randomNumberGenerator) {
        return new Translaterand(parm1, parm2, parm3, parm4, randomNumberGenerator);
    }

    private Translaterand(final String parm1, final String parm2, final String parm3,
                          final String parm4, final IntSupplier randomNumberGenerator) {
        requireNonNull(parm1, "parm1 is mandatory and cannot be null");
        parmList = new ArrayList<>();
        parmList.add(parm1);
        final Consumer<String> stringListConsumer = s -> {if (!isNull(s)) parmList.add(s);};
        // Order is kept, so when a character appears in several parameters the earliest one
        // decides its substitute.
        Stream.of(parm2, parm3, parm4).filter(Objects::nonNull).forEach(stringListConsumer);
        this.randomNumberGenerator = randomNumberGenerator;
    }

    static int calculateNewPosition(int foundIndex, String param, IntSupplier intSupplier) {
        // Index 0 is treated as 1 so the division below never divides by zero.
        final int alternateIndex = foundIndex == 0 ? foundIndex + 1 : foundIndex;
        final int nextInt = intSupplier.getAsInt();
        // Example: foundIndex 2, param "abcde", nextInt 14 gives 14/2=7 and 7%5=2, equal to
        // foundIndex, so the next line returns 8%5=3 ('d'); nextInt 17 gives 8%5=3 directly.
        final int resultIndex = (nextInt / alternateIndex) % param.length();
        if (resultIndex == foundIndex) {
            // For a one-character parameter this is still 0, so that character maps to itself.
            return ((nextInt / alternateIndex) + 1) % param.length();
        } else {
            return resultIndex;
        }
    }



    public String transform(final String input) {
        // An empty input yields an empty string.
        if (isNull(input)) return null;
        final StringBuilder stringBuilder  = new StringBuilder();
        for (final char c : input.toCharArray()) {
            // The stream is lazy and findFirst stops at the first parameter containing c, so a
            // random value is drawn only for that parameter.
            final Optional<Character> optionalCharacter = parmList.stream()
                    .map(s -> substitute(c, s))
                    .filter(Optional::isPresent)
                    .map(Optional::get)
                    .findFirst();
            stringBuilder.append(optionalCharacter.orElse(c));
        }
        return stringBuilder.toString();
    }

    Optional<Character> substitute(final char c, final String parm1) {
        // Uses the first occurrence, so a character repeated within a parameter is always treated
        // as being at its first position.
        final int charIndexInParameter = parm1.indexOf(c);
        if (charIsFoundInString(charIndexInParameter)) {
            final int substitutePosition = calculateNewPosition(charIndexInParameter, parm1, randomNumberGenerator);
            final char substituteChar = parm1.charAt(substitutePosition);
            return Optional.of(substituteChar);
        } else {
            return Optional.empty();
        }
    }

    private static boolean charIsFoundInString(final int position) {
        return position != -1;
    }

}

// General idea for the class is to populate a list of strings taken from given parameter (optional ones as well)
// Given a char, iterate over the parameter list
// identify the position of the character in one of the parameters
