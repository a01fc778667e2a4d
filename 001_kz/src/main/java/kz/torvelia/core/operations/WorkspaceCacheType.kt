package kz.torvelia.core.operations
