/*
 * Stand-in for the native Hex engine library "mohex" that the Mohex plugin loads: no registry
 * serves the real one. It keeps a plain Hex board and answers the plugin's text commands
 * ("= " and the result, or "? " and the reason); its own move rule is the empty cell nearest
 * the centre. It reads none of the engine's data files.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_SIZE 26

static int size;
static char board[MAX_SIZE * MAX_SIZE];    /* '.', 'b' or 'w' */
static int moves[MAX_SIZE * MAX_SIZE];     /* the cells played, in order, for undo */
static int count;
static char reply[4 * MAX_SIZE * MAX_SIZE];

static void clear(void)
{
    memset(board, '.', sizeof board);
    count = 0;
}

/* The index of a cell such as "a1" or "k11", or -1 for one off the board. */
static int parse_cell(const char *cell)
{
    int column = cell[0] - 'a';
    char *end;
    long row = strtol(cell + 1, &end, 10);
    if (column < 0 || column >= size || end == cell + 1 || *end || row < 1 || row > size)
        return -1;
    return (row - 1) * size + column;
}

static const char *play(char colour, int cell)
{
    if (cell < 0)
        return "? invalid cell";
    if (board[cell] != '.')
        return "? cell is taken";
    board[cell] = colour;
    moves[count++] = cell;
    return "= ";
}

static const char *genmove(char colour)
{
    int best = -1, best_distance = 0;
    for (int cell = 0; cell < size * size; cell++) {
        int dx = 2 * (cell % size) - (size - 1), dy = 2 * (cell / size) - (size - 1);
        if (board[cell] == '.' && (best < 0 || dx * dx + dy * dy < best_distance)) {
            best = cell;
            best_distance = dx * dx + dy * dy;
        }
    }
    if (best < 0)
        return "? board is full";
    play(colour, best);
    sprintf(reply, "= %c%d", 'a' + best % size, best / size + 1);
    return reply;
}

/* Each row on a line, shifted one more space than the row above it, as a Hex board is drawn. */
static const char *showboard(void)
{
    char *out = reply + sprintf(reply, "= ");
    for (int row = 0; row < size; row++) {
        out += sprintf(out, "\n%*s", row, "");
        for (int column = 0; column < size; column++)
            out += sprintf(out, column ? " %c" : "%c", board[row * size + column]);
    }
    return reply;
}

static const char *run(const char *command)
{
    size_t length = strlen(command);
    if (length > 7 && !strncmp(command, "play ", 5) && strchr("bw", command[5]) && command[6] == ' ')
        return play(command[5], parse_cell(command + 7));
    if (length == 9 && !strncmp(command, "genmove ", 8) && strchr("bw", command[8]))
        return genmove(command[8]);
    if (!strcmp(command, "undo")) {
        if (count == 0)
            return "? no move to undo";
        board[moves[--count]] = '.';
        return "= ";
    }
    if (!strcmp(command, "showboard"))
        return showboard();
    if (!strcmp(command, "clear_board")) {
        clear();
        return "= ";
    }
    return "? unknown command";
}

/* Opens an empty board of the size given as text; NULL on success, else an Integer. */
JNIEXPORT jobject JNICALL Java_com_game_cordova_plugin_mohex_Mohex_MohexOpen(JNIEnv *env, jobject self, jstring param)
{
    const char *text = (*env)->GetStringUTFChars(env, param, NULL);
    char *end;
    long n = strtol(text, &end, 10);
    int valid = end != text && !*end && n >= 1 && n <= MAX_SIZE;
    (*env)->ReleaseStringUTFChars(env, param, text);
    if (!valid) {
        jclass integer = (*env)->FindClass(env, "java/lang/Integer");
        jmethodID value_of = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
        return (*env)->CallStaticObjectMethod(env, integer, value_of, 1);
    }
    size = n;
    clear();
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_game_cordova_plugin_mohex_Mohex_MohexRun(JNIEnv *env, jobject self, jstring param)
{
    const char *command = (*env)->GetStringUTFChars(env, param, NULL);
    jstring result = (*env)->NewStringUTF(env, run(command));
    (*env)->ReleaseStringUTFChars(env, param, command);
    return result;
}
