// Stand-in for the program's backend (the real server can't be had): placeholder until the stand-in lands.
package kz.torvelia.stub

fun main() {
    println("backend stand-in: not yet serving")
}
